package unnamed;

class ResumeTask implements Runnable 
{
	private final DownloadScreen owner;
	
	ResumeTask(DownloadScreen owner)
	{
		this.owner = owner;
	}
	
	public void run()
	{
		// The directory setting is loaded before any download is resumed or reset.
		DownloadDirectory.loadDirectorySetting();

		// Resume automatically if this option is set
		if (ProgramOptions.getInstance().getBoolean("dmmobile.automaticresumeonstart"))
		{
			SelectionManager.getInstance().startInterruptedAndQueued();
		}
		else
		{
			// Get the download ids with such states and reset the corresponding download states			
			SelectionManager.getInstance().pauseItems(DownloadList.getInstance().getDownloadIdsByState(DownloadStatus.QUEUED));
			SelectionManager.getInstance().pauseItems(DownloadList.getInstance().getDownloadIdsByState(DownloadStatus.INTERRUPTED));
		}
	}
}
