package unnamed;

/**
 * AppException is a base exception class that provides a simple
 * language-agnostic way of storing information about an error
 */
public class AppException extends RuntimeException {
	/**
	 * These fields belong to this class and are never passed to super, so getMessage and toString
	 * read only them.
	 */
	private Exception cause = null; // Inner exception
	private int code = 0; // Error code (if available)
	private String message = null; // Error message
	private String className = null; // Name of class where error occurred
	private String methodName = null; // Name of method where error occurred

	private static int idCounter = 1; // Static ID Counter
	 
	/**
	 * Constructor
	 */
	public AppException() {
	}
	
	/**
	 * Returns a unique ID
	 * 
	 * @return a unique ID
	 */
	public static synchronized int nextId () {
	  // The first call returns 1, then 2, and so on; synchronized keeps concurrent callers from
	  // getting the same value.
	  return idCounter++;
	}
	
	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public AppException(String message) {
		this.message = message;
	}
	
	/**
	 * Constructor
	 * 
	 * @param cause
	 * @param className
	 * @param methodName
	 * @param message
	 * @param code
	 */
	public AppException(Exception cause, String className, String methodName, String message, int code) {
		this.cause = cause;
		this.className = className;
		this.methodName = methodName;
		this.message = message;
		this.code = code;
	}
	
	/**
	 * Returns the exception's code
	 * 
	 * @return the exception's code, if available
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the exception's message
	 * 
	 * @return the exception's message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Example: className "Foo", methodName "bar", message "failed" and a cause give "[Foo.bar()]
	 * failed: " plus the cause's text; with no names the bracket part is left out.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		// Combine the class name, method name and message into the output
		if (className != null || methodName != null) {
			buf.append("[");
			if (className != null) {
				buf.append(className);
			}
			
			if (methodName != null) {
				if (className != null) {
					buf.append(".");
				}
				buf.append(methodName).append("()"); // Include parenthesis
			}
			buf.append("] ");
		}
		
		if (message != null) {
			buf.append(message);
		}
		
		if (cause != null) {
			buf.append(": ").append(cause.toString());
		}
		
		return buf.toString();
	}
}
