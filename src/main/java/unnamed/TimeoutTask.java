package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * <code>TimeoutTask</code> turns a pointer press that is held in place
 * into a long press: once the delay has passed it sends event 305 and
 * cancels the click that the release would send.
 * 
 */
final class TimeoutTask extends Action {
    /** Milliseconds a press must be held to become a long press. */
    private static final long DELAY = 1000L;
    
    /** The canvas that was pressed. */
    private final MainCanvas canvas;
    
    /** Time of the press. */
    private final long time;
    
    /** True once the press has become a long press. */
    volatile boolean cancelled;
    
    /** Initializes a new <code>TimeoutTask</code> for a press at the specified time. */
    TimeoutTask(MainCanvas canvas, long time) {
        this.canvas = canvas;
        this.time = time;
    }
    
    /** Schedules the task for the end of the delay. */
    public final void reset() {
        this.active = false;
        this.lastTime = this.time + DELAY;
    }
    
    /** Sends the long press if the pointer is still held in place. */
    public final void execute() {
        synchronized (this.canvas) {
            if (this.canvas.longPress == this && !this.canvas.dragging) {
                this.cancelled = true;
                Nemo.engine.enqueueEvent(new PointerEvent(305, this.canvas.pointerX, this.canvas.pointerY));
            }
        }
    }
}
