package unnamed;

import java.io.OutputStream;

final class BlockOutputStream extends OutputStream
{

    public BlockOutputStream(PagedRecordFile pagedrecordfile, int i)
    {
        store = pagedrecordfile;
        total = i;
        position = i % pagedrecordfile.pageSize;
        blockIndex = i / pagedrecordfile.pageSize;
        buffer = pagedrecordfile.readPageForWrite(blockIndex);
    }

    public final void close()
    {
        synchronized(store)
        {
            flush();
            store.lastWritePage = -1;
            store.output = null;
        }
    }

    public final void flush()
    {
        store.writePage(blockIndex, buffer, position);
    }

    private void flushBlock()
    {
        if(position == store.pageSize)
        {
            store.writePage(blockIndex, buffer, position);
            position = 0;
            blockIndex++;
            buffer = store.readPageForWrite(blockIndex);
        }
    }

    public final void write(int i)
    {
        total++;
        buffer[position++] = (byte)i;
        flushBlock();
    }

    public final void write(byte abyte0[])
    {
        write(abyte0, 0, abyte0.length);
    }

    public final void write(byte abyte0[], int i, int j)
    {
        for(int k = j; k > 0;)
        {
            int l = Math.min(k, store.pageSize - position);
            System.arraycopy(abyte0, i, buffer, position, l);
            i += l;
            k -= l;
            total += l;
            position += l;
            flushBlock();
        }

    }

    private PagedRecordFile store;
    private int total;
    private int position;
    private int blockIndex;
    private byte buffer[];
}
