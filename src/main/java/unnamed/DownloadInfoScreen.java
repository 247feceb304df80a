package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Timer;

/**
 * Screen that displays detailed information about
 * a download.
 */
public class DownloadInfoScreen extends ItemList
{
	/** Timer for refreshing information. */
	private Timer refreshTimer = new Timer();

	// Labels showing some bits of information.
	private HelpText urlInfoLabel = new HelpText();
	private HelpText directoryLabel = new HelpText();
	private HelpText dateLabel = new HelpText();
	private HelpText resumeLabel = new HelpText();
	private HelpText sizeLabel = new HelpText();
	private HelpText downloadedLabel = new HelpText();
	private HelpText statusLabel = new HelpText();
	private HelpText errorLabel = new HelpText();
	private HelpText curSpeedLabel = new HelpText();
	private HelpText avgSpeedLabel = new HelpText();
	private HelpText elapsedLabel = new HelpText();
	private HelpText estimatedLabel = new HelpText();

	/** The download being displayed. */
	private Download download;


	/**
	 * Constructs a new DownloadInfoScreen.
	 */
	public DownloadInfoScreen()
	{
	    // The label order below is the display order, and the LineRenderer items separate the
	    // groups.
	    setTitle(LocalizationSupport.getMessage("window.info.title"));
	    setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);

	    addItem(urlInfoLabel);
	    addItem(directoryLabel);
	    addItem(new LineRenderer());

	    addItem(dateLabel);
	    addItem(resumeLabel);
	    addItem(sizeLabel);
	    addItem(downloadedLabel);
	    addItem(new LineRenderer());

	    addItem(statusLabel);
	    addItem(errorLabel);
	    addItem(new LineRenderer());

	    addItem(curSpeedLabel);
	    addItem(avgSpeedLabel);
	    addItem(new LineRenderer());

	    addItem(elapsedLabel);
	    addItem(estimatedLabel);
	}


	/**
	 * Updates the labels with the current download data.
	 */
	private void updateLabels()
	{
	    // All updates share one try. An exception, for example with no download set, leaves the
	    // remaining labels unchanged and skips refresh; only the log shows it.
	    try {
		// Update labels

		urlInfoLabel.setText(LocalizationSupport.getMessageWith("params.download.urlinfo", Formatter.formatUrl(download.getUrl())));
		directoryLabel.setText(LocalizationSupport.getMessageWith("params.download.directory", download.getDirectory()));

		dateLabel.setText(LocalizationSupport.getMessageWith("params.download.date", Formatter.formatDate(download.getCreatedDate())));
		String resumableText = (download.isResumable()) ? LocalizationSupport.getMessage("misc.yes") : LocalizationSupport.getMessage("misc.no");
		resumeLabel.setText(LocalizationSupport.getMessageWith("params.download.resume", resumableText));

		// A negative size means the size is unknown.
		String size = (download.getSize() < 0) ? LocalizationSupport.getMessage("misc.unknown") : Formatter.formatSize(download.getSize());
		sizeLabel.setText(LocalizationSupport.getMessageWith("params.download.size", size));

		// Downloaded size together with progress formatted to one decimal place.
		downloadedLabel.setText(LocalizationSupport.getMessageFormatted("params.download.downloaded", new Object[] {Formatter.formatSize(download.getDownloadedBytes()), Formatter.formatDecimal(download.getProgress(), 1)}));

		statusLabel.setText(LocalizationSupport.getMessageWith("params.download.status", download.getStatusString()));

		// An error status carries an error message
		String errorMessage = (download.getStatus() == DownloadStatus.ERROR) ? download.getErrorMessage() : "";
		// For other statuses the error label gets an empty parameter.
		errorLabel.setText(LocalizationSupport.getMessageWith("params.download.error", errorMessage));

		curSpeedLabel.setText(LocalizationSupport.getMessageWith("params.download.curspeed", Formatter.formatSpeed(download.getSpeed())));
		avgSpeedLabel.setText(LocalizationSupport.getMessageWith("params.download.avgspeed", Formatter.formatSpeed(download.getAverageSpeed())));

		elapsedLabel.setText(LocalizationSupport.getMessageWith("params.download.elapsed", Formatter.formatTime(download.getElapsedSeconds())));
		estimatedLabel.setText(LocalizationSupport.getMessageWith("params.download.estimated", Formatter.formatTime(download.getEstimatedTimeRemaining() )));

		refresh();
	    } catch(Exception e) {
		Logger.error("[DownloadInfoScreen.updateUI()] Error while updating: " + e.toString());
	    }
	}


    /**
     * Called when the screen is shown.
     */
    public void onShow()
    {
	// Skipped when setDownloadIndex was never called.
	if(download != null) updateLabels();
	// A new Timer is needed on every show because a cancelled java.util.Timer cannot schedule
	// again. Updates start after 1000 ms and repeat every 1000 ms.
	refreshTimer = new Timer();
	refreshTimer.schedule(new UpdateTask(this), 1000, 1000);
	super.onShow();
    }

    /**
     * Called when the right soft key is pressed.
     */
    protected void onRightSoftKey()
    {
	// The timer is stopped before leaving so no updates hit a hidden screen. Both soft keys do the
	// same.
	refreshTimer.cancel();
	refreshTimer = null;
	DMMobile.getScreenManager().popScreen();
	super.onRightSoftKey();
    }

    /**
     * Called when the left soft key is pressed.
     */
    protected void onLeftSoftKey()
    {
	refreshTimer.cancel();
	refreshTimer = null;
	DMMobile.getScreenManager().popScreen();
	super.onLeftSoftKey();
    }


    /**
     * Sets the download whose information is to be
     * displayed.
     *
     * @param downloadIndex Index of the download
     */
    public void setDownloadIndex(int downloadIndex)
    {
	// The download object is captured now; a later change of index in the manager is not followed.
	download = DownloadList.getInstance().getDownload(downloadIndex);
    }


    /**
     * Static method to refresh the screen layout.
     * Called by UpdateTask.
     *
     * @param downloadInfoScreen The screen to refresh
     */
    static void refreshScreen(DownloadInfoScreen downloadInfoScreen)
    {
	// Hook that lets UpdateTask reach the private updateLabels.
	downloadInfoScreen.updateLabels();
    }

}
