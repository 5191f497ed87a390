package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * <code>SmsSendAction</code> sends the text message of setting 2 to
 * the address of setting 1, with placeholders expanded.
 * 
 */
public final class SmsSendAction extends Action {
    public final void execute() {
        String text = Nemo.settings.expandPlaceholders(properties.getString((short) 2));
        Nemo.timer.scheduleTask(new SmsSender(properties.getString((short) 1), text));
    }
}
