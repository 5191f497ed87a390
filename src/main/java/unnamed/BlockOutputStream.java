/*
 * Writes a byte stream into the pages of a PagedRecordFile, starting at a given byte offset and
 * holding one page in memory at a time. Writes fill the page buffer. When the buffer reaches the
 * page size, the page is written back and the next one is read in. close writes the partly filled
 * page and then, under the file's lock, clears the file's lastWritePage and output fields.
 */
package unnamed;

import java.io.OutputStream;

final class BlockOutputStream extends OutputStream
{

    public BlockOutputStream(PagedRecordFile file, int start)
    {
        store = file;
        total = start;
        // For a page size of 512 and a start of 1300, writing begins in page 2 at byte 276.
        position = start % file.pageSize;
        blockIndex = start / file.pageSize;
        buffer = file.readPageForWrite(blockIndex);
    }

    public final void close()
    {
        synchronized(store)
        {
            flush();
            // These are cleared only after the flush, while the file's monitor is held.
            store.lastWritePage = -1;
            store.output = null;
        }
    }

    public final void flush()
    {
        // The current page is written with position as its filled length, so a partly written page
        // is saved as well.
        store.writePage(blockIndex, buffer, position);
    }

    private void flushBlock()
    {
        // This runs after every write, so between calls position is always below pageSize and the
        // next byte has room.
        if(position == store.pageSize)
        {
            store.writePage(blockIndex, buffer, position);
            position = 0;
            blockIndex++;
            buffer = store.readPageForWrite(blockIndex);
        }
    }

    public final void write(int value)
    {
        total++;
        buffer[position++] = (byte)value;
        flushBlock();
    }

    public final void write(byte data[])
    {
        write(data, 0, data.length);
    }

    public final void write(byte data[], int off, int len)
    {
        for(int left = len; left > 0;)
        {
            // n is capped by the room left in the current page, so long arrays are split across
            // pages. With 100 bytes free in a 512-byte page and len 250, the copies are 100 bytes
            // and then 150 bytes.
            int n = Math.min(left, store.pageSize - position);
            System.arraycopy(data, off, buffer, position, n);
            off += n;
            left -= n;
            total += n;
            position += n;
            flushBlock();
        }

    }

    private PagedRecordFile store;
    /**
     * Absolute byte offset of the next write, counted from the start of the file, not from start.
     */
    private int total;
    private int position;
    private int blockIndex;
    private byte buffer[];
}
