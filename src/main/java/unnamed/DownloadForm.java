package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

/**
 * A form to edit some parameters of an existing download.
 *
 */
public class DownloadForm extends ItemList implements ButtonListener, ChangeListener
{	
	/** Text fields for the parameters of the download. */
	private TextField urlField = new TextField(), filenameField = new TextField(),
		userAgentField = new TextField(), directoryField = new TextField();
	
	/** Button to choose a download directory. */
	private ActionButton chooseButton = new ActionButton();
	
	/** The current download whose parameters are being edited/viewed. */
	private Download download;
	
	/**
	 * Creates a new download parameters editor form.
	 */
	public DownloadForm()
	{
		setTitle(LocalizationSupport.getMessage("window.parameters.title"));

		urlField.setLabel(LocalizationSupport.getMessage("params.download.url"));
		urlField.setMaxLength(1024);
		addItem(urlField);
		filenameField.setLabel(LocalizationSupport.getMessage("params.download.filename"));
		filenameField.setMaxLength(256);
		addItem(filenameField);
		
		directoryField.setLabel(LocalizationSupport.getMessage("window.options.directory"));
		directoryField.setMaxLength(256);
		addItem(directoryField);
		
		chooseButton.setText(LocalizationSupport.getMessage("cmd.choose") + "...");
		chooseButton.setHorizontalAlignment(Graphics.RIGHT);
		chooseButton.addListener(this);
		addItem(chooseButton);
		
		userAgentField.setLabel("User-Agent:");
		userAgentField.setMaxLength(256);
		addItem(userAgentField);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onRightSoftKey()
	 */
	protected void onRightSoftKey()
	{
		// States are refreshed first so that chooseButton's state matches the download's current
		// status.
		this.updateFieldStates();
		
		String directory = null;
		String url = null;
		
		// When the button is disabled, url and directory are sent as null.
		if (chooseButton.getEnabled())
		{
			directory = directoryField.getText();
			url = urlField.getText();
		}
		
		// The file name stays editable after the first bytes, so it decides whether to save
		if (filenameField.isUnrestricted())
		{
			
			try
			{
				// The download id is passed as a string, together with the field values.
				DMMobile.getController().dispatch(3, new Object[] { String.valueOf(download.getId()), url, filenameField.getText(), directory, userAgentField.getText() });
			}
			catch (AppException e)
			{
				DMMobile.getScreenManager().pushScreen(new AlertScreen(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessageWith("error.cannotchangeparams", e), null));
				// On failure an alert is shown and the form stays on the stack.
				return;
			}
		}

		DMMobile.getScreenManager().popScreen();
		super.onRightSoftKey();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onLeftSoftKey()
	 */
	protected void onLeftSoftKey()
	{
		DMMobile.getScreenManager().popScreen();
		super.onLeftSoftKey();
	}
	
	/**
	 * Loads an existing download and prepares it to be viewed.
	 * @param id The id of the download whose parameters are to be viewed.
	 */
	public void loadDownload(final int id)
	{
		this.download = DownloadList.getInstance().getDownload(id);
		
		urlField.setText(download.getUrl());
		filenameField.setText(download.getFileName());
		directoryField.setText(download.getDirectory());
		userAgentField.setText(download.getUserAgent());
		updateFieldStates();
	}
	
	/**
	 * Updates the layout of this form depending on the current dowload state.
	 */
	private void updateFieldStates()
	{
		// Restrict download parameters depending on the current status.
		if (download.getStatus() == DownloadStatus.COMPLETED)
		{
			// A completed download locks every field and the directory chooser.
			urlField.setRestricted();
			filenameField.setRestricted();
			userAgentField.setRestricted();
			directoryField.setRestricted();
			chooseButton.setEnabled(false);
		}
		else
		{
			urlField.clearRestricted();
			filenameField.clearRestricted();
			directoryField.clearRestricted();
			userAgentField.clearRestricted();
			chooseButton.setEnabled(true);
		}
		
		// If data has already been downloaded, the url and directory cannot be changed
		if (download.getDownloadedBytes() > 0L)
		{
			// This check runs after the status branch so it can lock fields that branch just
			// unlocked.
			directoryField.setRestricted();
			urlField.setRestricted();
			chooseButton.setEnabled(false);
		}		
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ChangeListener#stateChanged(java.lang.Object)
	 */
	public void stateChanged(Object object)
	{
		// Refreshed here so a download that has started since loading cannot get its directory
		// changed.
		this.updateFieldStates();
		
		if (chooseButton.getEnabled())
		{
			DMMobile.getScreenManager().pushScreen(new FileChooser(directoryField.getText(), this));
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ButtonListener#onClick(int, java.lang.Object)
	 */
	public void onClick(int status, Object result)
	{
		// Only status 0 takes the chosen path; the chooser is popped either way.
		if (status == 0)
			directoryField.setText((String) result);

		DMMobile.getScreenManager().popScreen();
	}
}
