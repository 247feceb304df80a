package unnamed;

/**
 * LogEntry represents a single log entry, related to an event that takes place
 * inside the MIDlet.
 * 
 * A log entry is characterized by a text string and a log level that represents
 * the importance.
 */
public class LogEntry {

	/* MEMBERS */
	/** Timestamp of the log entry */
	public long timestamp;
	/** Text string of the log entry */
	public String text;
	/** Log level of the entry */
	public LogLevel level;

	/* METHODS */
	/**
	 * Constructor
	 * 
	 * @param level   the log level of an entry
	 * @param message the text string of an entry describing an event
	 */
	protected LogEntry(LogLevel level, String message) {
		// Delegates to update so a new entry is stamped the same way as a reused one.
		update(level, message);
	}

	/**
	 * Updates log entry
	 * 
	 * @param level   the log level of an entry
	 * @param message the text string of an entry describing an event
	 */
	protected void update(LogLevel level, String message) {
		this.level = level;
		this.text = message;
		// The timestamp is reset on every update, so it records the latest change, not creation.
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Returns a log entry in a String representation including the source of the
	 * error
	 * 
	 * @return the string representation of a log entry
	 */
	public String toString() {
		// A null level prints as "[null]".
		return "[" + level + "] " + text;
	}
}
