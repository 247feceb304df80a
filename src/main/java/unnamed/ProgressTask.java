package unnamed;

import java.util.TimerTask;

/**
 * Timer task that repeats a held key to the screen of its canvas while that screen is current.
 *
 */
final class ProgressTask extends TimerTask
{
	private int keyCode;
	
	private final ScreenCanvas canvas;
	
	public ProgressTask(ScreenCanvas canvas, int keyCode)
	{
		this.canvas = canvas;
		this.keyCode = keyCode;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// Only act while the screen is displayed
		if (ScreenCanvas.getScreen(canvas).isCurrent())
		{
			try 
			{
				ScreenCanvas.getScreen(canvas).onKeyRepeated(keyCode);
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
