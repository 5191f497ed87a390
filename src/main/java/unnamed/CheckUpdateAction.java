/*
 * Action that asks the shared timer to schedule an update right away, passing the current time and
 * 1.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;

public final class CheckUpdateAction extends Action
{

    public final void execute()
    {
        Nemo.timer.scheduleUpdate(new Date(), 1);
    }
}
