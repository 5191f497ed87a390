package unnamed;

import java.io.InputStream;

/**
 * <code>ClosingInputStream</code> releases a PagedRecordFile 
 * resource whenever the InputStream is closed.
 * 
 */
final class ClosingInputStream extends InputStream {
    /** The associated <code>InputStream</code> to wrap over. */
    private final InputStream source;
    
    /** A resource that must be freed after reading ends. */
    private final PagedRecordFile resource;
    
    
    /**
     * Initializes a new <code>ClosingInputStream</code> with the
     * specified parameters.
     * 
     */
    ClosingInputStream(InputStream source, PagedRecordFile resource) {
        this.source = source;
        this.resource = resource;
    }

    
    /** Closes the contained <code>InputStream</code> and releases all data resources. */
    public final void close() throws java.io.IOException {
        this.source.close();
        this.resource.close();
    }
    
    /** Number of bytes available from this stream. */
    public final int available() throws java.io.IOException { return source.available(); }
    
    /** Reads an individual byte. */
    public final int read() throws java.io.IOException { return source.read(); }
    
    /** Reads binary data from the stream into the specified byte array. */
    public final int read(byte[] b) throws java.io.IOException { return source.read(b); }
    
    /** Reads binary data from the stream into the specified byte array. */
    public final int read(byte[] b, int off, int len) throws java.io.IOException { return source.read(b, off, len); }
}
