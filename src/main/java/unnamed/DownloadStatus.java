/*
 * Integer codes 0 to 7 for a download's state, each distinct, so a status is stored and compared
 * as a plain int.
 */
package unnamed;

/**
 * The states of a Download.
 */
public class DownloadStatus {
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETED = 2;
	public static final int ERROR = 3;
	public static final int QUEUED = 4;
	public static final int SUSPENDED = 5;
	public static final int INTERRUPTED = 6;
	public static final int CANCELLED = 7;
}
