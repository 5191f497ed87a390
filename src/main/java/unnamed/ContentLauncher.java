/*
 * Hands a path to a content handler through the JSR 211 registry. It looks the path up as a
 * handler ID, then as a content type, then as a suffix, and takes the first match.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.content.ContentHandler;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

final class ContentLauncher {

    private ContentLauncher() {
    }

    public static boolean launch(String path) {
        try {
            Registry reg = Registry.getRegistry(Nemo.class.getName());
            ContentHandler handler = null;
            if (reg.forID(path, true) != null) {
                handler = reg.forID(path, true);
            } else if (reg.forType(path).length > 0) {
                handler = reg.forType(path)[0];
            } else if (reg.forSuffix(path).length > 0) {
                handler = reg.forSuffix(path)[0];
            }
            if (handler == null) {
                return false;
            }
            Invocation inv = new Invocation();
            inv.setResponseRequired(false);
            inv.setID(handler.getID());
            // When the path matched as the handler's own ID, it is not also sent as a URL.
            if (!path.equals(handler.getID())) {
                inv.setURL(path);
            }
            // invoke returns true when this MIDlet must exit before the handler can run, so
            // startWorker is called only in that case.
            if (reg.invoke(inv)) {
                Nemo.instance.startWorker();
            }
        } catch (Exception ex) {
            Nemo.log.log("An exception occured during application launching. " + ex.toString(), Logger.ERROR);
            return false;
        }
        return true;
    }
}
