package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * <code>DebugMenu</code> provides an access point to several
 * debugging utilities.
 * 
 */
final class DebugMenu implements CommandListener {
    /** The reference to the associated <code>Display</code> instance. */
    private Display display;
    
    /** Command to select a dialog item. */
    private Command selectCommand;
    
    /** Command to navigate back to the parent dialog. */
    private Command backCommand;
    
    /** The <code>List</code> instance that contains the debug dialog.  */
    private List debugMenu;
    
    /** The <code>Form</code> instance that is used to display execution logs. */
    private Form logForm;
    
    /**
     * Builds a new <code>DebugMenu</code> instance associated with the specified
     * <code>Display</code> instance.
     * 
     */
    public DebugMenu(Display display) {
        // Initialize reference to the display object
        this.display = display;
        
        // Commands
        this.selectCommand = new Command("Select", Command.ITEM, 0);
        this.backCommand = new Command("Back", Command.BACK, 0);
        
        // Central debug menu
        this.debugMenu = new List("Debug Menu", List.IMPLICIT);
        this.debugMenu.append("Log", null);
        this.debugMenu.append("Show Settings", null);
        this.debugMenu.append("------", null);
        this.debugMenu.append("Factory Reset", null);
        this.debugMenu.addCommand(backCommand);
        this.debugMenu.setSelectCommand(selectCommand);
        this.debugMenu.setCommandListener(this);
        
        // Log form
        this.logForm = Nemo.log.logForm;
        this.logForm.addCommand(backCommand);
        this.logForm.setCommandListener(this);
        
        // Show the debug menu
        display.setCurrent(debugMenu);
    }
    
    // CommandListener.commandAction
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            if (displayable == debugMenu) {
                this.logForm.removeCommand(backCommand);
                this.logForm.setCommandListener(null);
                display.setCurrent(Nemo.canvas);
            }
            else if (displayable == logForm) {
                display.setCurrent(debugMenu);
            }
        }
        else if (command == selectCommand) {
            switch (debugMenu.getSelectedIndex()) {
                case 0: // show Log (MicroEmulator's setCurrentItem does nothing, so the form is made current first)
                    display.setCurrent(logForm);
                    if (logForm.size() > 0) display.setCurrentItem(logForm.get(logForm.size() - 1));
                    break;
                    
                case 1: // show Settings
                    try {
                        Nemo.log.printSettings(Nemo.storage.readRecord(StateStore.MAIN_RECORD));
                        display.setCurrent(logForm);
                    }
                    catch (Exception e) { 
                        // Failures while showing the settings are ignored
                    }

                    break;
                
                case 3:
                    new AppRestarter().execute();
                    display.setCurrent(Nemo.canvas);
                    break;
            }
        }
    }
}
