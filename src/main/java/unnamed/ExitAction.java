/*
 * Does nothing when the emulator property is set. When key 1 is TRUE, it hides the display, and if
 * the canvas is still hidden after half a second it saves settings and statistics and returns
 * without calling startWorker. In every other case it calls startWorker.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

public final class ExitAction extends Action {

    public final void execute() {
        try {
            if (System.getProperty("com.zensavia.designer.emulator") != null) {
                return;
            }
            if (Boolean.TRUE.equals(properties.getValue((short) 1))) {
                Display.getDisplay(Nemo.instance).setCurrent(null);
                Thread.sleep(500L);
                if (!Nemo.canvas.isShown()) {
                    Nemo.settings.save(Nemo.storage.getStorage());
                    Nemo.statistics.save(Nemo.storage.getStorage());
                    return;
                }
            }
            Nemo.instance.startWorker();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
