package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;

public final class TimestampAction extends Action
{

    public final void execute()
    {
        Nemo.timer.setTime(new Date(), 1);
    }
}
