package unnamed;

import java.io.OutputStream;

/**
 * <code>FinalizingOutputStream</code> finalizes a PagedRecordFile 
 * after a successful write.
 * 
 */
final class FinalizingOutputStream extends OutputStream {
    /** The associated <code>OutputStream</code> to wrap over. */
    private final OutputStream sink;
    
    /** A resource that must be freed after writing ends. */
    private final PagedRecordFile resource;
    
    
    /**
     * Initializes a new <code>FinalizingOutputStream</code> with the
     * specified parameters.
     * 
     */
    FinalizingOutputStream(OutputStream sink, PagedRecordFile resource) {
        this.sink = sink;
        this.resource = resource;
    }
    
    
    /**
     * Finalizes a PagedRecordFile whenever the writing ends and
     * signifies to <code>close()</code> the underlying stream.
     * 
     */
    public final void close() throws java.io.IOException {
        try {
            this.sink.close();
            this.resource.setLength(resource.getLength());
        } finally {
            this.resource.close();
        }
    }
    
    /** Writes a single byte. */
    public final void write(int b) throws java.io.IOException {
        sink.write(b);
    }
    
    /** Writes array of bytes. */
    public final void write(byte[] b) throws java.io.IOException {
        sink.write(b);
    }
    
    /** Writes portion of the array. */
    public final void write(byte[] b, int off, int len) throws java.io.IOException {
        sink.write(b, off, len);
    }
}
