package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * <code>PlatformLinkTask</code> hands a URL to the platform, and leaves
 * the application when the platform needs it to exit first.
 * 
 */
final class PlatformLinkTask extends CommTask {
    /** The URL to open. */
    private final String url;
    
    /** Initializes a new <code>PlatformLinkTask</code> for the specified URL. */
    PlatformLinkTask(String url) {
        this.url = url;
    }
    
    /** Requests the platform to open the URL. */
    public final void doWork() throws Exception {
        if (Nemo.instance.platformRequest(this.url)) {
            Nemo.instance.startWorker();
        }
    }
}
