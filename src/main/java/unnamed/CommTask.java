/*
 * Runs doWork on a timer thread and logs any Exception it throws at ERROR level, so a failure does
 * not escape into the java.util.Timer thread.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.TimerTask;

/**
 * Default base class for actions to be executed on a thread timer.
 */
public abstract class CommTask extends TimerTask {

	public void run() {
		try {
			doWork();
		} catch (Exception ex) {
			Nemo.log.log("CommTask threw exception: " + ex, Logger.ERROR);
			ex.printStackTrace();
		}
	}

	public abstract void doWork() throws Exception;

}
