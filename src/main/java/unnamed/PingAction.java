package unnamed;

import com.zensavia.nemo.Nemo;

public final class PingAction extends Action {
    public final void execute() {
        String url = Nemo.settings.expandPlaceholders(properties.getString((short) 1));
        Nemo.timer.scheduleTask(new PingTask(url));
    }
}
