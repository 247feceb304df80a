package unnamed;

import java.util.TimerTask;

/**
 * Timer task that forwards a value to the screen of its worker while that screen is current.
 *
 */
final class ProgressTask extends TimerTask
{
	private int downloadId;
	
	private final ScreenCanvas worker;
	
	public ProgressTask(ScreenCanvas worker, int downloadId)
	{
		this.worker = worker;
		this.downloadId = downloadId;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// Only act while the screen is displayed
		if (ScreenCanvas.getScreen(worker).isCurrent())
		{
			try 
			{
				ScreenCanvas.getScreen(worker).onKeyReleased(downloadId);
			}
			catch (Throwable th)
			{
				// Throwables are caught because one escaping a TimerTask would stop the whole
				// Timer.
				th.printStackTrace();
			}
		}
	}
}
