package unnamed;

/**
 * This class is used to specify a range with an offset
 * and a length.
 * 
 */
public final class ByteRange extends Binding {
    /** Start position */
    public int offset;
    
    /** Size */
    public int length;
    
    /** Initializes a new <code>ByteRange</code> in the specified range. */
    public ByteRange(int code, int offset, int length) {
        super(code, null);
        this.offset = offset;
        this.length = length;
    }
}
