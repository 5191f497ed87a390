package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * A <code>TimeTracker</code> instance can be used to update the time attribute 
 * of the associated <code>Item</code> instance periodically.
 * 
 */
final class TimeTracker extends Action {
    
    /** An item associated with this tracker instance. */
    private final Item item;
    
    /** Latest time update. */
    private long lastTime;
    
    /** Time accumulator. */
    private long accumulated;

    
    /**
     * Initializes a new <code>TimeTracker</code> instance
     * for the specified item.
     * 
     */
    public TimeTracker(Item item) {
        this.item = item;
        this.lastTime = System.currentTimeMillis();
        this.accumulated = 0;
    }
    
    /**
     * Advances the time attribute of the item by the elapsed time.
     */
    public final void execute() {
        long now = System.currentTimeMillis();

        // Update elapsed time 
        accumulated += Item.getRate(item) * (now - lastTime);
        lastTime = now;
        
        // Update the time attribute
        if (Item.getInterval(item) > 0) {
            long next = accumulated / Item.getInterval(item); 
            accumulated %= Item.getInterval(item);
            Item.advance(item, next);
        }

        // Check if this action should end
        super.active = Nemo.canvas.findComponent(item.componentId) != null
            && Item.getState(item) != 0;
    }
}
