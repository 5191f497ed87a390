/*
 * Writes messages with a severity prefix to standard output and keeps the most recent ones in a
 * Form titled "Log". Levels are plain integers ordered by severity. log drops any message below
 * minLevel, which starts at Integer.MIN_VALUE so every level is kept, and info and warn are
 * shortcuts for their levels.
 */
package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Very small and focused logging system.
 */
public final class Logger {

	/** Debug messages. */
	public static final int DEBUG = 10000;
	
	/** Trace messages are very detailed information. */
	public static final int TRACE = 5000;

	/** Log all messages possible. */
	public static final int ALL = Integer.MIN_VALUE;

	/** Informational text only. */
	public static final int INFO = 20000;

	/** Signals a recoverable problem. */
	public static final int WARN = 30000;

	/** Signals an error. */
	public static final int ERROR = 40000;

	/** Signals a fatal error. */
	public static final int FATAL = 50000;

	/** Severity level of the minimum severity message to output.  The lower the value, the finer the detail output. */
	private int minLevel = Integer.MIN_VALUE;

	/** Form containing recent messages. */
	Form logForm = new Form("Log");
	

	public Logger() {
	}

	/**
	 * Reports a low-severity message.
	 * 
	 * @param data text or exception to output.
	 */
	public final void info(Object data) {
		log(data, INFO);
	}

	/**
	 * Reports a medium severity message.
	 * 
	 * @param data text or exception to output.
	 */
	public final void warn(Object data) {
		log(data, WARN);
	}

	/**
	 * Reports the specified settings record.
	 * 
	 * @param settings settings to output.
	 */
	public final void printSettings(PropertyMap settings) {
		log(settings, INFO);
	}

	/**
	 * Reports a message to the output stream.
	 * 
	 * @param data text or exception to output.
	 * @param level severity level of this message.
	 */
	public final synchronized void log(Object data, int level) {
		if (level >= this.minLevel) { // A logger enabled for a particular severity will also log messages from more severe levels.
			StringBuffer text = new StringBuffer();

			// A level that matches none of the constants is still logged, with an UNKNOWN prefix.
			switch (level) {
			case(ALL):
				text.append("ALL: ");
				break;
			case(TRACE):
				text.append("TRACE: ");
				break;
			case(DEBUG):
				text.append("DEBUG: ");
				break;
			case(INFO):
				text.append("INFO: ");
				break;
			case(WARN):
				text.append("WARN: ");
				break;
			case(ERROR):
				text.append("ERROR: ");
				break;
			case(FATAL):
				text.append("FATAL: ");
				break;
			default:
				text.append("UNKNOWN: ");
				break;
			}

			// StringBuffer.append(Object) writes null data as the text null, and otherwise uses
			// its toString.
			text.append(data);

			System.out.println(text.toString());
			// At 20 entries the oldest is deleted first, so the form never holds more than 20
			// messages. The method is synchronized, so concurrent callers cannot interleave this
			// check and append.
			if(logForm.size()==20) 
				logForm.delete(0);
			logForm.append(text.toString());	
		}
	}

}
