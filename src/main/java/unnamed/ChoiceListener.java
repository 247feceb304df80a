/*
 * Handles the result of a two-way choice: status 0 passes the stored screen and path to
 * DownloadScreen.installUpdate, and any other status pops the current screen from the screen
 * manager.
 */
package unnamed;

class ChoiceListener implements ButtonListener
{
	private final String path; 
	private final ScreenManager screenManager;
	private final DownloadScreen controller;
	
	ChoiceListener(DownloadScreen controller, final String path, final ScreenManager screenManager)
	{
		this.controller = controller;
		this.path = path;
		this.screenManager = screenManager;
	}
	
	public void onClick(int status, Object result)
	{
		if (status == 0)
		{
			DownloadScreen.installUpdate(controller, path);
		}
		else
		{
			screenManager.popScreen();
		}
	}
}
