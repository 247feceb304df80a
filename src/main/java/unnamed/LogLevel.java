package unnamed;

/**
 * Simple enumeration that represents the available log levels supported by the application.
 *
 */
public class LogLevel
{
	/**
	 * The numbers order the levels from DEBUG (1) to OFF (5); compare by level.
	 */
	public static final LogLevel DEBUG = new LogLevel("Debug", 1), INFO = new LogLevel("Info", 2), 
								 WARN = new LogLevel("Warn", 3), ERROR = new LogLevel("Error", 4), 
								 OFF = new LogLevel("Off", 5);
	
	private String label;
	protected final int level;
	
	/**
	 * The private constructor limits instances to these five, so they can be compared by identity.
	 */
	private LogLevel(final String label, final int level)
	{
		this.label = label;
		this.level = level;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return label;
	}
}
