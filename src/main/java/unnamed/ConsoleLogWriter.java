package unnamed;

/**
 * Writes log messages to standard output.
 */
public class ConsoleLogWriter implements LogWriter {
	public void write(String message) {
		// A null message prints as "null"; nothing is filtered here.
		System.out.println(message);
	}
}
