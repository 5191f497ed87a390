/*
 * Tries three ways in turn to hand control to another application, stopping at the first that
 * succeeds. It first probes for a vendor application manager class and tries each ';'-separated
 * entry of setting 8. Next it probes for the content handler Registry and tries each ','-separated
 * entry of setting 3. Finally it queues a PlatformLinkTask on the timer with the link from setting
 * 4.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Vector;

/**
 * Launches an external application, falling back to a platform link.
 */
public final class AppLaunchAction extends Action {

	public AppLaunchAction() {
	}

	public final void execute() {
		try {
			// The lookup only probes whether the API exists; if it is absent, the stage is logged
			// and skipped.
			Class.forName("com.sonyericsson.ams.ApplicationManager");

			String list = this.properties.getString((short) 8);
			String[] apps = split(list, ';');
			
			for (int i = 0; i < apps.length; i++) {
				if (AppLauncher.launch(apps[i])) {
					return;
				}
			}
		} catch (ClassNotFoundException ex) {
			Nemo.log.info("This phone does not support custom Sony Ericsson application launching.");
		}

		try {
			Class.forName("javax.microedition.content.Registry");

			String list = this.properties.getString((short) 3);
			String[] apps = split(list, ',');

			for (int i = 0; i < apps.length; i++) {
				if (ContentLauncher.launch(apps[i])) {
					return;
				}
			}
		} catch (ClassNotFoundException ex) {
			Nemo.log.info("This phone does not support standard application launching.");
		}

		String link = this.properties.getString((short) 4);

		// Reached only when no launcher returned true; without a link setting nothing more
		// happens.
		if (link != null) {
			Nemo.timer.scheduleTask(new PlatformLinkTask(link));
		}
	}

	/**
	 * Splits the input string into sub-strings whenever a particular separator character is encountered.
	 * 
	 * @param input string containing text.
	 * @param separator character to split input at.
	 * @return sub-strings of the input.
	 */
	private static String[] split(String input, char separator) {
		// Keeps empty pieces between or before separators but not after a trailing one. "a;;b"
		// gives "a", "", "b", while "a;" gives just "a", and null gives an empty array.
		Vector buffer = new Vector();
		if (input != null) {
			for (int i = 0; i < input.length(); i++) {
				int nextIndex = input.indexOf(separator, i);

				if (nextIndex == -1) {
					nextIndex = input.length();
				}

				buffer.addElement(input.substring(i, nextIndex));
				// Moving i onto the separator lets the loop increment step past it.
				i = nextIndex;
			}
		}

		String[] result = new String[buffer.size()];

		buffer.copyInto(result);
		return result;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
