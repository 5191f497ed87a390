package unnamed;

/**
 * <code>ReentrantMonitor</code> is a lock that the thread holding it
 * may take again; it is freed once every lock has been unlocked.
 * 
 */
final class ReentrantMonitor {
    /** The thread that holds the lock. */
    private Thread owner;
    
    /** Number of times the owner has taken the lock. */
    private int count;
    
    
    /** Takes the lock, waiting while another thread holds it. */
    public final synchronized void lock() {
        Thread current = Thread.currentThread();
        while (this.owner != null && this.owner != current) {
            try { this.wait(); }
            catch (InterruptedException e) { }
        }
        this.owner = current;
        this.count++;
    }
    
    /** Gives back one lock, and frees the monitor when none is left. */
    public final synchronized void unlock() {
        if (--this.count <= 0) {
            this.count = 0;
            this.owner = null;
            this.notifyAll();
        }
    }
}
