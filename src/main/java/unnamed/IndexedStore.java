package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Indexed storage
 */
public abstract class IndexedStore extends Storage
{
    /**
     * The source indexed store
     */
    private IndexedStore source;
    int count;
    private int indexLength;
    private int[] entries;
    private PagedRecordFile container;
    OutputStream output;
    ReentrantMonitor readLock;
    ReentrantMonitor writeLock;
    private Crc32 checksum;

    /**
     * Creates a Indexed Store object
     */
    public IndexedStore()
    {
        this.count = 0;
        this.indexLength = 0;
        this.entries = new int[0];
        this.readLock = new ReentrantMonitor();
        this.writeLock = new ReentrantMonitor();
        this.checksum = new Crc32();
    }

    /**
     * Creates a store sharing the files of the source, with an empty index
     * that has room for the expected number of entries
     */
    public IndexedStore(IndexedStore source, int expectedCapacity)
    {
        this.source = source;
        this.count = source.count;
        this.indexLength = 0;
        this.entries = new int[expectedCapacity * 3];
        this.container = source.container;
        this.output = source.output;
        this.readLock = source.readLock;
        this.writeLock = source.writeLock;
        this.checksum = source.checksum;
    }

    /**
     * Returns a store sharing these files, with room for the given number of records
     */
    public abstract Storage scope(int capacity);

    /**
     * Opens the named file
     */
    protected abstract PagedRecordFile openFile(String fileName);

    /**
     * Close the opened files
     */
    public final void close() throws IOException
    {
        output.close();
        container.close();
    }

    /**
     * Returns {@code true} if the index has no entries
     */
    public final boolean isAvailable()
    {
        if (this.indexLength == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Loads the index from the index file, clearing it if the files are corrupt
     */
    public final void reset()
    {
        DataInputStream indexStream = null;
        PagedRecordFile indexFile = null;
        try
        {
            indexFile = openFile("index");
            this.container = openFile("data");

            // reload index
            if (indexFile.getLength() == 0)
            {
                // empty  database
                return;
            }

            // parse existing index file
            indexStream = new DataInputStream(indexFile.openInput());
            this.count = indexStream.readInt();
            this.indexLength = indexStream.readInt();
            if (this.container.getLength() < this.count)
            {
                throw new Exception("Data Corrupt");
            }
            if (indexFile.getLength() != 16 + 4 * this.indexLength)
            {
                throw new Exception("Index Corrupt");
            }

            // read index entries
            this.checksum.crc = -1;
            this.entries = new int[this.indexLength];
            for (int i = 0; i < this.indexLength; i++)
            {
                this.entries[i] = indexStream.readInt();
                this.checksum.update(this.entries[i]);
            }

            // validate checksum
            if (this.checksum.crc != indexStream.readInt())
            {
                throw new Exception("Index Checksum mismatch");
            }
            if (this.computeChecksum() != indexStream.readInt())
            {
                // data corrupt
                throw new Exception("Data Checksum mismatch");
            }
            // else everything is okay
        }
        catch (Exception e)
        {
            this.count = 0;
            this.indexLength = 0;
            this.entries = new int[0];
        }
        finally
        {
            // finalize any open data
            try
            {
                this.output = container.openOutput(count);
                if (indexStream != null)
                {
                    indexStream.close();
                }
                if (indexFile != null)
                {
                    indexFile.close();
                }
            }
            catch (IOException e)
            {
                // passed on unchanged although not declared
                throw IndexedStore.<RuntimeException>sneakyThrow(e);
            }
        }
    }

    /**
     * Throws the given exception without wrapping it
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Writes the index file
     */
    public final void open() throws IOException
    {
        PagedRecordFile indexFile = null;
        try
        {
            this.readLock.lock();
            this.writeLock.lock();
            this.source = null;
            this.output.flush();
            this.container.setLength(this.container.getLength());
            indexFile = openFile("index");
            DataOutputStream indexStream = new DataOutputStream(indexFile.openOutput(0));
            indexStream.writeInt(this.count);
            this.checksum.crc = -1;
            indexStream.writeInt(this.indexLength);
            for (int i = 0; i < this.indexLength; i++)
            {
                indexStream.writeInt(this.entries[i]);
                this.checksum.update(this.entries[i]);
            }
            indexStream.writeInt(this.checksum.crc);
            indexStream.writeInt(this.computeChecksum());
            indexStream.close();
            indexFile.setLength(16 + 4 * this.indexLength);
            indexFile.close();
        }
        finally
        {
            this.readLock.unlock();
            this.writeLock.unlock();
            if (indexFile != null)
            {
                indexFile.close();
            }
        }
    }

    /**
     * Computes the data checksum from the first int of each 1024-byte block
     */
    private int computeChecksum() throws IOException
    {
        this.checksum.crc = -1;
        DataInputStream reader = new DataInputStream(this.container.openInput());
        int checksumCount = this.count >>> 10;
        for (int i = 0; i < checksumCount; i++)
        {
            this.checksum.update(reader.readInt());
            reader.skip(1024 - 4);
        }
        reader.close();
        return this.checksum.crc;
    }

    /**
     * Truncates the index file
     */
    public final void commit() throws IOException
    {
        try
        {
            this.writeLock.lock();
            PagedRecordFile indexFile = openFile("index");
            indexFile.setLength(0);
            indexFile.close();
        }
        finally
        {
            this.writeLock.unlock();
        }
    }

    /**
     * Lists all records
     */
    public final int[] listIds()
    {
        int[] activeComponents = new int[2 + this.indexLength / 3];
        activeComponents[0] = -6;
        activeComponents[1] = -5;

        int pos = 2;
        for (int entrySeek = 0; pos < activeComponents.length; entrySeek += 3)
        {
            activeComponents[pos++] = this.entries[entrySeek];
            // entries[entrySeek+1] = offset
            // entries[entrySeek+2] = length
        }

        return activeComponents;
    }

    /**
     * Loads the record and returns an open InputStream object.
     */
    public final InputStream openRecordInput(Integer recordId) throws IOException
    {
        int bytesToSeek;
        int entry;

        try
        {
            this.readLock.lock();
            if ((entry = findEntry(recordId.intValue())) == -1)
            {
                this.readLock.unlock();
                return null;
            }
            bytesToSeek = this.entries[entry + 1];
            InputStream input = this.container.openInput();
            // seek the input
            for (int skipped = 0; skipped < bytesToSeek;
                 skipped += input.skip(bytesToSeek - skipped))
            {}
            // return a proxy
            return new LockedInputStream(this, input);// return the locked input stream
        }
        catch (IOException e)
        {
            // need to unlock in case of an exception
            this.readLock.unlock();
            throw e;
        }
    }

    /**
     * Returns the entry location of the record within the file
     */
    private int findEntry(int key)
    {
        int left = 0;
        int right = this.indexLength / 3 - 1;
        int middle;

        while (left <= right)
        {
            middle = (left + right) / 2;
            int pos = middle * 3;
            if (this.entries[pos] > key)
            {
                right = middle - 1;
            }
            else if (this.entries[pos] < key)
            {
                left = middle + 1;
            }
            else
            {
                // key found
                return pos;
            }
        }
        return -1;
    }

    /**
     * Replicates the record to the current index
     */
    public final void setActive(int recordId)
    {
        int sourceEntry;
        if ((sourceEntry = this.source.findEntry(recordId)) == -1)
        {
            // the record doesn't exist
            return;
        }

        this.insertEntry(this.source.entries[sourceEntry + 0],
                         this.source.entries[sourceEntry + 1],
                         this.source.entries[sourceEntry + 2]);
    }

    /**
     * Inserts a new entry to the index table
     */
    final void insertEntry(int recordId, int offset, int count)
    {
        // find the correct position of the entry 
        int left = 0;
        int right = this.indexLength / 3 - 1;
        int middle;
        int index = -1;

        while (left <= right)
        {
            middle = (left + right) / 2;
            int pos = middle * 3;
            if (this.entries[pos] > recordId)
            {
                right = middle - 1;
            }
            else if (this.entries[pos] < recordId)
            {
                left = middle + 1;
            }
            else
            {
                index = pos;
                break;
            }
        }
        if (index == -1)
        {
            // not found: insert before the first greater entry
            index = left * 3;
        }

        if (index == this.indexLength || this.entries[index] != recordId)
        {
            // grow up the array
            int i = this.indexLength - 1;
            while (i >= index)
            {
                this.entries[i + 3] = this.entries[i--];
            }
            this.indexLength += 3;
        }

        this.entries[index + 0] = recordId;
        this.entries[index + 1] = offset;
        this.entries[index + 2] = count;
    }

    /**
     * Returns a new OutputStream for writing into the record
     */
    public final OutputStream openRecordOutput(Integer recordId)
    {
        this.writeLock.lock();
        // return a locked tracking output stream
        return new TrackingOutputStream(this, recordId);
    }

    /**
     * Removes the unnecessary data from the file
     */
    public final void flushAll() throws IOException
    {
        InputStream input = null;
        try
        {
            this.readLock.lock();
            this.writeLock.lock();

            // sort by offset
            this.sortEntries(1);

            // check for a hole
            int inputPos = 0;
            int targetPos = 0;
            int runStart = 0;
            int runEnd = 0;
            int recordUpdate;
            int offset;
            int count;

            for (recordUpdate = 0; recordUpdate < this.indexLength; recordUpdate += 3)
            {
                offset = this.entries[recordUpdate + 1];
                count = this.entries[recordUpdate + 2];
                if (offset != targetPos)
                {
                    runStart = offset;
                    runEnd = offset;
                    break;
                }
                targetPos += count;
            }

            if (recordUpdate == this.indexLength)
            {
                // no hole
                // sort back by ID
                this.sortEntries(0);
                return;
            }

            // need a flush
            this.commit(); // first, truncate the index

            // now, perform a standard file compressing
            int bufferSize = 65536;
            byte[] buffer = new byte[bufferSize];

            // create the source offset
            input = this.container.openInput();

            // rewrite the data from the first hole on
            this.output.close();
            this.output = this.container.openOutput(targetPos);

            for (; recordUpdate <= this.indexLength; recordUpdate += 3)
            {
                if (recordUpdate < indexLength)
                {
                    offset = this.entries[recordUpdate + 1];
                    count = this.entries[recordUpdate + 2];
                }
                else
                {
                    offset = 0;
                    count = 0;
                }

                if (offset == runEnd)
                {
                    // the record extends the current run
                    if (recordUpdate < indexLength)
                    {
                        this.entries[recordUpdate + 1] = targetPos + (runEnd - runStart);
                    }
                    runEnd += count;
                }
                else
                {
                    // copy the current run to the target position
                    int seek = runStart - inputPos;
                    while (seek > 0)
                    {
                        seek -= input.skip(seek);
                    }
                    int activeCount = runEnd - runStart;
                    while (activeCount > 0)
                    {
                        int read = input.read(buffer, 0, Math.min(activeCount, buffer.length));
                        this.output.write(buffer, 0, read);
                        activeCount -= read;
                    }

                    // update the offsets
                    inputPos = runEnd;
                    targetPos += runEnd - runStart;
                    // start a new run with this record
                    runStart = offset;
                    runEnd = offset + count;

                    if (recordUpdate < indexLength)
                    {
                        this.entries[recordUpdate + 1] = targetPos;
                    }
                }
            }

            // truncate the data file
            input.close();
            input = null;
            this.output.flush();
            this.container.setLength(targetPos);
            this.count = targetPos;
            // sort back by ID and write the index
            this.sortEntries(0);
            this.open();
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
            this.readLock.unlock();
            this.writeLock.unlock();
        }
    }

    /**
     * Sorts the entries by the given field (0 = ID, 1 = offset)
     */
    private void sortEntries(int index)
    {
        int[] input = this.entries;
        int[] output = new int[this.indexLength];
        int length = this.indexLength / 3;
        int width = 1;
        int pos;
        int i;
        int j;
        int k;
        int m;
        int n;

        while (width < length)
        {
            for (pos = 0; pos < length; pos += 2 * width)
            {
                i = pos;
                j = pos + width > length ? length : pos + width;
                k = pos;
                m = pos + 2 * width > length ? length : pos + 2 * width;
                n = j;

                while (i < j && n < m)
                {
                    if (input[i * 3 + index] < input[n * 3 + index])
                    {
                        output[k * 3 + 0] = input[i * 3 + 0];
                        output[k * 3 + 1] = input[i * 3 + 1];
                        output[k * 3 + 2] = input[i * 3 + 2];
                        i++;
                    }
                    else
                    {
                        output[k * 3 + 0] = input[n * 3 + 0];
                        output[k * 3 + 1] = input[n * 3 + 1];
                        output[k * 3 + 2] = input[n * 3 + 2];
                        n++;
                    }
                    k++;
                }
                while (i < j)
                {
                    output[k * 3 + 0] = input[i * 3 + 0];
                    output[k * 3 + 1] = input[i * 3 + 1];
                    output[k * 3 + 2] = input[i * 3 + 2];
                    k++;
                    i++;
                }
                while (n < m)
                {
                    output[k * 3 + 0] = input[n * 3 + 0];
                    output[k * 3 + 1] = input[n * 3 + 1];
                    output[k * 3 + 2] = input[n * 3 + 2];
                    k++;
                    n++;
                }
            }
            width <<= 1;
            int[] temp = input;
            input = output;
            output = temp;
        }
        this.entries = input;
    }

    /**
     * Opens a random InputStream to the named file.
     */
    public final InputStream openNamedInput(String fileName) throws IOException
    {
        PagedRecordFile pagedFile = this.openFile(fileName);

        return new ClosingInputStream(pagedFile.openInput(), pagedFile);
    }

    /**
     * Returns a synchronized OutputStream
     */
    public final OutputStream openNamedOutput(String fileName) throws IOException
    {
        PagedRecordFile pagedFile = this.openFile(fileName);

        return new FinalizingOutputStream(pagedFile.openOutput(0), pagedFile);
    }
}
