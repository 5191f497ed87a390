/*
 * Takes a URL from property 4, else property 1, expands settings placeholders, and schedules a
 * PlatformLinkTask to open it.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class BrowserLaunchTask extends Action {
	public final void execute() {
		String url;
		if ((url = properties.getString((short) 4)) == null
				&& (url = properties.getString((short) 1)) == null) {
			return;
		} else {
			url = Nemo.settings.expandPlaceholders(url);
			String low = url.toLowerCase();
			if (!low.startsWith("http://") && !low.startsWith("https://")) {
				url = "http://" + url;
			}

			Nemo.log.info("Launching browser with URL \"" + url + "\"");

			Nemo.timer.scheduleTask(new PlatformLinkTask(url));
		}
	}
}
