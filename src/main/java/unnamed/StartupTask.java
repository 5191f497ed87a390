package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

/**
 * <code>StartupTask</code> builds the application's shared objects,
 * installs the layout on the first run and shows the main canvas.
 * 
 */
public final class StartupTask {
    /** The MIDlet to start. */
    private final Nemo app;
    
    /** Initializes a new <code>StartupTask</code> for the specified MIDlet. */
    public StartupTask(Nemo app) {
        this.app = app;
    }
    
    /** Executes the start-up. */
    public final void run() {
        try {
            Nemo.instance = this.app;
            Nemo.log = new Logger();
            
            // The layout resource holds the platform settings and the install screens
            StateStore resource = new StateStore(new ResourceTable("/layout.ota"));
            PropertyMap platform = resource.readRecord(StateStore.PLATFORM_RECORD);
            
            // Open the record storage and the data kept in it
            Storage store = new RecordStorage(platform);
            store.reset();
            Nemo.settings = new Settings();
            Nemo.settings.load(store);
            Nemo.statistics = new StatisticsStore();
            Nemo.statistics.load(store);
            
            Nemo.engine = new EventQueue();
            Nemo.canvas = new MainCanvas(platform);
            this.app.alarmTime = Long.MAX_VALUE;
            
            // Storage without a layout shows the install screens from the resource
            boolean install = store.isAvailable();
            Nemo.storage = new StateStore(install ? resource.getStorage() : store);
            Nemo.progress = new AsyncSettings(Nemo.storage.readRecord(StateStore.PROGRESS_RECORD));
            Display.getDisplay(this.app).setCurrent(Nemo.canvas);
            Nemo.engine.start();
            
            if (install) {
                store = this.app.installLayout(store);
                Nemo.storage = new StateStore(store);
                Nemo.progress = new AsyncSettings(Nemo.storage.readRecord(StateStore.PROGRESS_RECORD));
            }
            
            // Build the component tree from the stored layout
            ReloadTask loaded = new ReloadTask();
            Nemo.engine.enqueueAction(loaded);
            loaded.awaitCompletion();
            
            // Start listening for messages and schedule content updates
            PropertyMap main = Nemo.storage.readRecord(StateStore.MAIN_RECORD);
            Nemo.timer = new UpdateScheduler(main);
            Nemo.timer.openSmsConnections(main);
            Nemo.timer.scheduleNextUpdate(main);
            this.app.started = true;
        }
        catch (Throwable e) { throw sneakyThrow(e); }
    }
    
    /** Rethrows the specified exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
