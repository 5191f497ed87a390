/*
 * Restarts the application on a new thread: it saves settings, flushes statistics, destroys the
 * app, commits storage, clears the shared static references and calls startApp on the same
 * instance.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * AppRestarter closes and reopens the application.
 * 
 */
public final class AppRestarter extends Action implements Runnable {
    /** Executes the restart task. */
    public final void execute() {
        // execute returns at once; the restart runs on its own thread.
        new Thread(this).start();
    }
    
    // Runnable.run()
    public final void run() {
        try {
            Nemo.settings.save(Nemo.storage.getStorage());
            Nemo.statistics.flush();
            Nemo.instance.destroyApp(true);
            
            // Shut down everything
            Nemo.storage.getStorage().commit();
            Nemo app = Nemo.instance;
            Nemo.instance.started = false;
            Nemo.log = null;
            Nemo.engine = null;
            Nemo.canvas = null;
            Nemo.storage = null;
            Nemo.progress = null;
            Nemo.statistics = null;
            Nemo.settings = null;
            Nemo.timer = null;
            
            // Force garbage collection
            System.gc();
            
            // Restart everything
            app.startApp();
        }
        catch (java.io.IOException e) {
            // An IOException ends the restart early; if commit throws it, destroyApp has already
            // run and startApp is never called.
            e.printStackTrace();
        }
    }
}
