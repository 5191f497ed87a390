package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * <code>ExitTask</code> leaves the application: it shuts the MIDlet
 * down and tells the platform that it has ended.
 * 
 */
public final class ExitTask implements Runnable {
    /** The MIDlet to leave. */
    private final Nemo app;
    
    /** Initializes a new <code>ExitTask</code> for the specified MIDlet. */
    public ExitTask(Nemo app) {
        this.app = app;
    }
    
    // Runnable.run()
    public final void run() {
        this.app.destroyApp(true);
        this.app.notifyDestroyed();
    }
}
