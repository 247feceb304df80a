/*
 * Static logger that prefixes each message with a bracketed timestamp and a level tag, then writes
 * it to the current LogWriter, which is a console writer until setLogWriter replaces it. A message
 * is written when its level number is at least the configured level.
 */
package unnamed;

import java.util.Date;

public class Logger {
	private static LogWriter defaultWriter = new ConsoleLogWriter(); 
	private static LogWriter logWriter = defaultWriter;
	/**
	 * The default of 0 lets every message through; level 3 drops info but keeps warning and error.
	 */
	private static int level = 0;

	public static String timestamp() {
		return "[" + Formatter.formatDate(new Date()) + "]";
	}

	public static void setLogWriter(final LogWriter writer) {
		if (writer == null) {
			// A null writer is rejected and the previous writer stays in use.
			error("[Logger.setLogWriter()] Unable to set log writer (null)");
			return;
		}
		logWriter = writer;
	}

	public static LogWriter getLogWriter() {
		return logWriter;
	}

	// Level numbers: info 2, warning 3, error 4
	public synchronized static void error(String message) {	
		if (4 >= getLevel()) {
			logWriter.write(timestamp() + " [ERROR] " + message);
		}
	}
	
	public synchronized static void info(String message) {
		if (2 >= getLevel()) {
			logWriter.write(timestamp() + " [INFO] " + message);
		}
	}
	
	public synchronized static void warning(String message) {
		if (3 >= getLevel()) {
			logWriter.write(timestamp() + " [WARNING] " + message);
		}
	}
	
	public static int getLevel() {
		return level;
	}

	public static void setLevel(int newLevel) {
		// Accepts 0 to 6, and 5 or 6 silence all three logging methods; any other value is logged
		// as an error and ignored.
		if (newLevel > 6 || newLevel < 0) {
			error("[Logger.setLogLevel()] Unable to change log level (" +
				  newLevel + ")");
			return;
		}
		level = newLevel;
	}

	public static void writeRaw(String message) {
		// Always goes to the console writer, with no timestamp or level check.
		defaultWriter.write(message);
	}
	
}
