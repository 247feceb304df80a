/*
 * Timer task whose every run calls DownloadScreen.refreshStatus on the owning screen.
 */
package unnamed;

import java.util.TimerTask;

class ControllerTask extends TimerTask 
{
	private final DownloadScreen owner;
	
	ControllerTask(DownloadScreen owner)
	{
		this.owner = owner;
	}
	
	public void run()
	{
		DownloadScreen.refreshStatus(owner);
	}
}
