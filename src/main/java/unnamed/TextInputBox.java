/*
 * Full-screen text editor for a TextFieldItem. It opens with the setting stored under the item's
 * key, allows up to 1024 characters with the item's input constraints, and offers the item's OK
 * and Cancel labels. OK saves the edited text under that key. Both commands return the display to
 * the main canvas.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputBox extends TextBox
    implements CommandListener
{

    public TextInputBox(TextFieldItem item)
    {
        super(item.title, Nemo.settings.get(item.storeKey), 1024, item.maskMode);
        this.item = item;
        addCommand(new Command(item.okLabel, Command.OK, 0));
        addCommand(new Command(item.cancelLabel, Command.CANCEL, 0));
        super.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Cancel skips the save, so the stored setting keeps its old value.
        if(command.getCommandType() == Command.OK)
            Nemo.settings.put(item.storeKey, getString());
        Display.getDisplay(Nemo.instance).setCurrent(Nemo.canvas);
    }

    private final TextFieldItem item;
}
