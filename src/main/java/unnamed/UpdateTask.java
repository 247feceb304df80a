package unnamed;

import java.util.TimerTask;

/**
 * UpdateTask class represents a timer task that refreshes the download
 * information screen that owns it.
 */
class UpdateTask extends TimerTask {

	/**
	 * The owner of the timer task
	 */
	private final DownloadInfoScreen owner;

	/**
	 * Constructor
	 * 
	 * @param owner the owner of the timer task
	 */
	UpdateTask(DownloadInfoScreen owner) {
		this.owner = owner;
	}

	/**
	 * Refreshes the screen of the owning download information screen
	 */
	public void run() {
		// Runs on the Timer's own thread each time the task fires, not on the display thread.
		DownloadInfoScreen.refreshScreen(owner);
	}
}
