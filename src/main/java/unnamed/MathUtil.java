package unnamed;

/**
 * Provides general mathematical utilities.
 */
public final class MathUtil {
	/**
	 * Halves round upward: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static long round(double value) {
		return (long) Math.floor(value + 0.5);
	}
}
