package unnamed;

/**
 * Simple class used to schedule the start time of the registered downloads, 
 * depending on their state and on the maximum number of active threads.
 *
 */
public class DownloadManager implements ResultListener
{
	/**
	 * Created lazily by getInstance, under the class lock.
	 */
	private static DownloadManager instance = null;

	/** The download list, used as a default source of downloads. */
	private DownloadList downloadList = null;
	
	/** The queue of downloads to be started automatically. */
	private EventQueue queue = new EventQueue();
	
	/** The maximum number of simultaneous running downloads. */
	private int maxSimultaneous;

	/**
	 * Creates a new download manager; this is a private constructor as this is a Singleton class.
	 */
	private DownloadManager()
	{
		this.downloadList = DownloadList.getInstance();
		
		// Read options
		this.maxSimultaneous = ProgramOptions.getInstance().getInt("downloads.maxsimultaneous");
	}
	
	/**
	 * Retrieves the number of active threads.
	 * @return The number of active threads.
	 */
	private int getActiveCount()
	{
		return Download.getActiveCount();
	}
	
	/**
	 * Retrieves an existing instance of the download manager.
	 * 
	 * @return An existing instance of the download manager.
	 */
	public synchronized static DownloadManager getInstance()
	{
		if (DownloadManager.instance == null)
		{
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * Starts queued downloads while the number of active downloads is below the limit.
	 */
	private synchronized void startQueued()
	{
		// Fills free slots in queue order; each popped download is handed to startIfQueued.
		while (!queue.isEmpty() && getActiveCount() < maxSimultaneous)
		{
			((Download)queue.pop()).startIfQueued();
		}
	}
	
	/**
	 * Registers the download with such id to the downloads to be handled.
	 * If too many downloads are active, the download is queued.
	 * 
	 * @param id The id of the download to be started.
	 * @return true if the download was properly started or scheduled; false if the queue is full.
	 */
	public synchronized boolean startDownload(final int id)
	{
		// Retrieve the current status of the task
		final Download download = downloadList.getDownload(id);
		
		if (download.getStatus() == DownloadStatus.DOWNLOADING)
		{
			// A running download is treated as already handled and counts as success.
			return true;
		}
		
		// Download immediately
		if (getActiveCount() < maxSimultaneous)
		{
			download.start();
			download.addListener(this);
			return true;
		}
		
		if (!queue.isFull())
		{
			// Queue the download
			queue.push(download);
			download.queue();
			download.addListener(this);
			return true;
		}
		// Neither started nor queued, because the queue is full.
		return false;
	}
	
	/**
	 * Removes all the elements from the queue.
	 */
	public synchronized void clearQueue()
	{
		queue.clear();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ResultListener#onResult(unnamed.EventNotifier, java.lang.Object)
	 */
	public void onResult(final EventNotifier notifier, final Object message)
	{
		// Event sent by a download
		if (message.equals("DL_S"))
		{
			final Download downloadJob = (Download)notifier;
			final int status = downloadJob.getStatus();
			
			// Stop listening to the download unless it is queued or downloading
			if (status != DownloadStatus.QUEUED && status != DownloadStatus.DOWNLOADING)
			{
				downloadJob.removeListener(this);
			}
			// A status event may have freed a slot, so queued downloads are tried again.
			startQueued();
		}
	}
}
