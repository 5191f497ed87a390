package unnamed;

import java.io.InputStream;

/**
 * <code>LockedInputStream</code> releases the read lock of an
 * <code>IndexedStore</code> whenever the InputStream is closed.
 * 
 */
final class LockedInputStream extends InputStream {
    /** The store whose read lock is held while reading. */
    private final IndexedStore store;
    
    /** The associated <code>InputStream</code> to wrap over. */
    private final InputStream source;
    
    
    /**
     * Initializes a new <code>LockedInputStream</code> with the
     * specified parameters.
     * 
     */
    LockedInputStream(IndexedStore store, InputStream source) {
        this.store = store;
        this.source = source;
    }

    
    /** Closes the contained <code>InputStream</code> and releases the read lock. */
    public final void close() throws java.io.IOException {
        try { this.source.close(); }
        finally { this.store.readLock.unlock(); }
    }
    
    /** Number of bytes available from this stream. */
    public final int available() throws java.io.IOException { return source.available(); }
    
    /** Reads an individual byte. */
    public final int read() throws java.io.IOException { return source.read(); }
    
    /** Reads binary data from the stream into the specified byte array. */
    public final int read(byte[] b, int off, int len) throws java.io.IOException { return source.read(b, off, len); }
}
