package unnamed;

/**
 * Logs messages to the console and keeps the most recent ones in a ring buffer.
 */
public class AppLog {
	private final static int BUFFER_SIZE = 25;

	/**
	 * Ring of the last BUFFER_SIZE messages; head is the oldest entry, tail the newest, and both
	 * are -1 when empty.
	 */
	private static LogEntry[] buffer;
	private static int head;
	private static int tail;
	private static LogLevel level = LogLevel.INFO;

	static {
		resetBuffer();
	}
	
	public static void debug(String message) {
		if (level.level <= LogLevel.DEBUG.level) {
			log(message, LogLevel.DEBUG, null);
		}
	}
	
	public static void error(String message, Throwable throwable) {
		if (level.level <= LogLevel.WARN.level) {
			log(message, LogLevel.WARN, throwable);
		}
	}

	public static boolean isDebugEnabled() {
		return level.level <= LogLevel.DEBUG.level;
	}
	
	private static synchronized void log(String message, LogLevel level, Throwable throwable) {
		if (message == null) {
			message = "";
		}
		
		String stackMessage = message;
		
		if (throwable != null) {
			stackMessage = stackMessage + "\n" + throwable.toString();
		}

		// Send output to the console
		System.err.print("[");
		System.err.print(level);
		System.err.print("] ");
		System.err.println(message);
		if (throwable != null) {
			throwable.printStackTrace();
		}

		// Keep the message in the ring buffer.
		tail = (tail + 1) % BUFFER_SIZE;
		
		if (tail == head) {
			// The buffer just overflowed.
			buffer[tail].update(level, stackMessage);
			head = (head + 1) % BUFFER_SIZE;
		}
		else {
			buffer[tail] = new LogEntry(level, stackMessage);
			// The first message after a reset moves head from -1 to 0.
			if (head < 0) {
				head = 0;
			}
		}
	}
	
	/** Reset the buffer to contain nothing. */
	public static synchronized void resetBuffer() {
		head = -1;
		tail = -1;
		buffer = new LogEntry[BUFFER_SIZE];
	}
}
