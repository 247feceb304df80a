/*
 * Shows the details of one DirectoryFile as a list of help-text rows (name, size, description,
 * author, license, URL) separated by line renderers. The left soft key pops the screen; the right
 * soft key, or key -8, dispatches action 0 to the controller with the file's URL and replaces the
 * screen with a confirmation alert, or pushes an error alert if the controller throws
 * AppException.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

public class DirectoryFileScreen extends ItemList {
	/**
	 * Set once by the constructor; non-null for every constructed screen, since a null argument
	 * throws.
	 */
	private DirectoryFile file = null;
	
	public DirectoryFileScreen(DirectoryFile file) {
		super();
		if (file != null) {
			this.file = file;
			setTitle(file.getLocalizedName());
			// Left label is back and right is download, matching onLeftSoftKey and onRightSoftKey.
			setSoftKeys(
				LocalizationSupport.getMessage("cmd.back"),
				LocalizationSupport.getMessage("cmd.download")
			);
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.name", file.getLocalizedName())));
			addItem(new LineRenderer());
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.size", Formatter.formatSize(file.getSize()))));
			addItem(new LineRenderer());
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.description", file.getLocalizedDescription())));
			addItem(new LineRenderer());
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.author", file.getAuthor())));
			addItem(new LineRenderer());
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.license", file.getLicense())));
			addItem(new LineRenderer());
			addItem(new HelpText(LocalizationSupport.getMessageWith("window.directory.url", Formatter.formatUrl(file.getUrl()))));
		} else {
			throw new NullPointerException("[DirectoryFileScreen.DirectoryFileScreen()] Null pointer");
		}
	}

	protected void onRightSoftKey() {
		ScreenManager screenManager = DMMobile.getScreenManager();
		// On failure an error alert is pushed and the method returns early, so
		// super.onRightSoftKey() runs only after the download was created and this screen replaced.
		try {
			// Action 0 gets an array led by the file URL; an AppException here skips the replace
			// step.
			DMMobile.getController().dispatch(0, new Object[] {file.getUrl(), new Boolean(false), null, null});
			screenManager.replaceScreen(new AlertScreen(LocalizationSupport.getMessage("msg.downloadadded")));
		} catch (AppException exception) {
			screenManager.pushScreen(new AlertScreen(0, LocalizationSupport.getMessage("alert.error"), LocalizationSupport.getMessageWith("error.cannotcreatedownload", exception), null));
			Logger.error("[DirectoryFileScreen.acceptNotify()] Cannot create download (URL: " + file.getUrl() + ": " + exception.toString());
			return;
		}
		super.onRightSoftKey();
	}
	
	protected void onLeftSoftKey() {
		// Pops this screen before the base handler runs.
		DMMobile.getScreenManager().popScreen();
		super.onLeftSoftKey();
	}
	
	protected void onKeyPressed(int key) {
		super.onKeyPressed(key);
		// key code -8 starts the download
		if (key == -8) {
			// Reuses onRightSoftKey, so this key creates the download and replaces the screen.
			onRightSoftKey();
		}
	}
}
