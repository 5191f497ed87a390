package unnamed;

/**
 * This class is used to pass a pointer position, or for a drag
 * the distance moved, with a pointer event.
 * 
 */
public final class PointerEvent extends Event {
    /** Horizontal position */
    public int x;
    
    /** Vertical position */
    public int y;
    
    /** Initializes a new <code>PointerEvent</code> at the specified position. */
    public PointerEvent(int type, int x, int y) {
        super(type, null);
        this.x = x;
        this.y = y;
    }
}
