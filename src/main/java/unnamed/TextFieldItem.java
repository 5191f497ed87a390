/*
 * A form item whose text lives in the shared settings under storeKey and can be edited, with
 * labels, a title and an input mode. Property 1 supplies a default value that is copied into
 * settings only when the key has no value yet. Painting reads the current setting on each call and
 * masks it in password mode. Event type 5 or 304 opens a TextInputBox for this item.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextFieldItem extends Item {
    protected String cancelLabel;
    protected String okLabel;
    protected String title;
    protected int maskMode;
    private String value;
    protected String storeKey;

    public TextFieldItem() {
        cancelLabel = "";
        okLabel = "";
        title = "";
        maskMode = TextField.ANY;
    }

    public final void setProperty(short key, Object prop) {
        switch (key) {
        case 1:
            value = (String) prop;
            // Both the value and the key trigger the save, so the default is stored whichever
            // property arrives first.
            persistIfAbsent();
            break;
        case 7:
            cancelLabel = (String) prop;
            break;
        case 8:
            okLabel = (String) prop;
            break;
        case 9:
            title = (String) prop;
            break;
        case 10:
            storeKey = (String) prop;
            persistIfAbsent();
            break;
        case 11:
            if (prop instanceof Boolean) {
                // A Boolean selects password or plain input; an Integer selects by code below.
                maskMode = ((Boolean) prop).booleanValue() ? TextField.PASSWORD : TextField.ANY;
                return;
            }
            // Codes 0 to 3 map to ANY, PASSWORD, PHONENUMBER and DECIMAL; any other code leaves
            // maskMode unchanged.
            switch ((Integer) prop) {
                case 0:
                    maskMode = TextField.ANY;
                    return;
                case 1:
                    maskMode = TextField.PASSWORD;
                    return;
                case 2:
                    maskMode = TextField.PHONENUMBER;
                    return;
                case 3:
                    maskMode = TextField.DECIMAL;
                    return;
            }
            return;
        default:
            super.setProperty(key, prop);
            break;
        }
    }

    private void persistIfAbsent() {
        // A value already present in settings is never overwritten here, so a user's edit survives
        // the default being set again.
        if (storeKey != null && value != null && Nemo.settings.get(storeKey) == null) {
            Nemo.settings.put(storeKey, value);
        }
    }

    public final void paint(Graphics g) {
        // A missing setting paints as empty text.
        String s = Nemo.settings.get(storeKey);
        super.text = s != null ? s.toCharArray() : new char[0];
        if (maskMode == TextField.PASSWORD) {
            // Only the copied char array is masked; the stored setting keeps its real text.
            for (int i = 0; i < super.text.length; i++) {
                super.text[i] = '*';
            }
        }
        super.paint(g);
    }

    public final void handleEvent(Event event) {
        super.handleEvent(event);
        if (event.handled) {
            return;
        }
        // Only events the base item left unhandled can open the editor, and marking the event
        // handled makes the queue repaint afterwards.
        if (event.type == 5 || event.type == 304) {
            event.handled = true;
            Display.getDisplay(Nemo.instance).setCurrent(new TextInputBox(this));
        }
    }
}
