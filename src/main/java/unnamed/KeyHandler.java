/*
 * Counts consecutive key presses that follow a fixed seven-key sequence, and opens a DebugMenu on
 * the application's display once the whole sequence is entered.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

/**
 * Watches key presses for a secret sequence that opens the debug menu.
 */
public final class KeyHandler {

	/** Key codes of the sequence, as digits. */
	private static final int[] firstCodes = { '2', '4', '2', '3', '6', '4', '9' };

	/** Key codes of the sequence, as letters. */
	private static final int[] secondCodes = { 'c', 'i', 'b', 'e', 'n', 'i', 'x' };

	/** Number of matching keys input so far. */
	private static int matchIndex;

	public static void onKey(int key) {
		// Each position accepts either its digit or its letter, so the two forms can be mixed. A
		// mismatching key resets the count to zero without itself being tested as a first key.
		if (key == firstCodes[matchIndex] || key == secondCodes[matchIndex]) {
			// If the key matches what we are expecting next, count it now.
			if (++matchIndex == firstCodes.length) {
				new DebugMenu(Display.getDisplay(Nemo.instance));
				matchIndex = 0;
			}
		} else {
			matchIndex = 0; // Wrong key: start over.
		}
	}
}
