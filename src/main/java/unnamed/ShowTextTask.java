package unnamed;

import com.zensavia.nemo.Nemo;

public final class ShowTextTask extends Action {
    public final void execute() {
        String message = Nemo.settings.expandPlaceholders(properties.getString((short) 1));
        Nemo.timer.scheduleTask(new PingTask(message));
    }
}
