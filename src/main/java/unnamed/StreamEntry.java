package unnamed;

import java.io.InputStream;

/**
 * This class implements a bundle of a code
 * and an <code>InputStream</code>.
 * 
 */
public final class StreamEntry {
    /** A code. */
    public int code;
    
    /** An <code>InputStream</code> object. */
    public InputStream stream;
    
    /** Initializes a new <code>StreamEntry</code> instance with the specified parameters. */
    public StreamEntry(int code, InputStream stream) {
        this.code = code;
        this.stream = stream;
    }
}
