package unnamed;

import java.io.OutputStream;

/**
 * <code>TrackingOutputStream</code> helps write a single entry to
 * a set of record pages in an <code>IndexedStore</code> instance.  
 * One must call <code>close()</code> before writing a new entry.
 * 
 */
final class TrackingOutputStream extends OutputStream {
    /** The identifier of the entry's first record. */
    private int recordId;
    
    /** The total number of bytes written. */
    private int written;
    
    /** A store to which this entry is written. */
    private final IndexedStore store;
    
    
    /**
     * Initializes a new <code>TrackingOutputStream</code> instance
     * for the specified entry.
     * 
     */
    public TrackingOutputStream(IndexedStore store, int recordId) {
        this.store = store;
        this.recordId = recordId;
    }
    
    /**
     * Writes a single byte into this entry.
     * 
     * @param b the byte to write.
     * 
     * @throws java.io.IOException if the write fails.
     */
    public final void write(int b) throws java.io.IOException {
        ++written;
        store.output.write(b);
    }

    /**
     * Writes binary data into this entry.
     * 
     * @param b binary data to write.
     * 
     * @throws java.io.IOException if the write fails.
     */
    public final void write(byte[] b) throws java.io.IOException {
        written += b.length;
        store.output.write(b);
    }

    /**
     * Writes binary data into this entry by copying <code>len</code>
     * bytes from <code>b</code> starting at <code>off</code>.
     * 
     * @param b binary data to write. 
     * @param off offset to <code>b</code> to copy from.
     * @param len number of bytes to write, starting from offset <code>off</code>.
     * 
     * @throws java.io.IOException if the write fails.
     */
    public final void write(byte[] b, int off, int len) throws java.io.IOException {
        written += len;
        store.output.write(b, off, len);
    }
    
    /** Closes this stream and completes writing the traced entry. */
    public final void close() {
        try {
            store.insertEntry(recordId, store.count, written);
            store.count += written;
        }
        finally {
            store.writeLock.unlock();
        }
    }
}
