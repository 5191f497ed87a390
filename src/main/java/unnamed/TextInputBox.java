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

    public TextInputBox(TextFieldItem textfielditem)
    {
        super(textfielditem.tooltip, Nemo.settings.get(textfielditem.storeKey), 1024, textfielditem.maskMode);
        settings = textfielditem;
        addCommand(new Command(textfielditem.hint, 4, 0));
        addCommand(new Command(textfielditem.caption, 3, 0));
        super.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable _p)
    {
        if(command.getCommandType() == 4)
            Nemo.settings.put(settings.storeKey, getString());
        Display.getDisplay(Nemo.instance).setCurrent(Nemo.canvas);
    }

    private final TextFieldItem settings;
}
