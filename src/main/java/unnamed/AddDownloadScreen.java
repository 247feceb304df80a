/*
 * Builds the form for a new download: URL, target directory, User-Agent and a start-now check box,
 * plus buttons that open the directory view or a file chooser. The OK soft key (onRightSoftKey)
 * normalizes the URL, turns the localized default-directory text into null and dispatches
 * controller action 0 with the four values. The form closes only if that dispatch does not throw
 * AppException. The chooser reports back through onClick, which writes the picked path into the
 * directory field and pops the chooser.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

public class AddDownloadScreen extends ItemList implements ButtonListener,
		ChangeListener {
	private TextField url = new TextField();
	private ActionButton browseButton = new ActionButton();
	private TextField filename = new TextField();
	private TextField userAgentField = new TextField();
	private ActionButton chooseButton = new ActionButton();
	private CheckListItem startItem = new CheckListItem();

	public AddDownloadScreen() {
		setTitle(LocalizationSupport.getMessage("window.adddownload.title"));

		browseButton.setText(LocalizationSupport.getMessage("button.directory"));
		browseButton.setIconPath("/resources/images/directory-btn.png");
		browseButton.setHorizontalAlignment(Graphics.HCENTER);
		browseButton.addListener(this);

		url.setLabel(LocalizationSupport.getMessage("window.adddownload.url"));
		url.setText("http://");
		url.setMaxLength(1024);

		startItem.setText(LocalizationSupport
				.getMessage("window.adddownload.start"));
		startItem.setChecked(true);

		filename.setLabel(LocalizationSupport.getMessage("window.options.directory"));
		// This localized default text stands for the default directory. onRightSoftKey and the
		// chooser compare against it.
		filename.setText(LocalizationSupport.getMessage("window.adddownload.default"));
		filename.setMaxLength(512);

		chooseButton.setText(LocalizationSupport.getMessage("cmd.choose") + "...");
		chooseButton.setHorizontalAlignment(Graphics.RIGHT);
		chooseButton.addListener(this);

		userAgentField.setLabel("User-Agent:");
		userAgentField.setText(MiscUtils.getUserAgent());
		userAgentField.setMaxLength(512);

		addItem(browseButton);
		addItem(url);
		addItem(filename);
		addItem(chooseButton);
		addItem(userAgentField);
		addItem(startItem);

		setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"),
				LocalizationSupport.getMessage("cmd.ok"));
	}

	private String normalizeUrl(String url) {
		// Strip every leading scheme prefix
		while (url.startsWith("http://")) {
			url = url.substring(7);
		}
		// Another scheme is kept, for the download's URL check to refuse
		int scheme = url.indexOf("://");
		return (scheme > 0 && url.substring(0, scheme).indexOf('/') < 0) ? url : "http://" + url;
	}

	protected void onRightSoftKey() {
		try {
			// Get parameters
			String url = this.normalizeUrl(this.url.getText());
			String filename = this.filename.getText();
			String userAgent = this.userAgentField.getText();
			// Boxed because the controller takes its arguments as an Object array.
			Boolean start = new Boolean(this.startItem.isChecked());

			// Default directory selected
			if (filename.equals(LocalizationSupport.getMessage("window.adddownload.default"))) {
				filename = null;
			}

			// Add the download
			DMMobile.getController().dispatch(
					0,
					new Object[] {
						url, start, filename, userAgent});
		} catch (AppException ex) {
			DMMobile.getScreenManager().pushScreen(
					new AlertScreen(
							0,
							LocalizationSupport.getMessage("alert.error"),
							LocalizationSupport.getMessageWith("error.cannotcreatedownload", ex),
							null));
			return;
		}
		// Reached only after a successful dispatch; on AppException the alert is pushed over this
		// form, which stays underneath with its entries.
		DMMobile.getScreenManager().popScreen();
		super.onRightSoftKey();
	}

	protected void onLeftSoftKey() {
		// Cancel closes the form without dispatching anything.
		DMMobile.getScreenManager().popScreen();
		super.onLeftSoftKey();
	}

	public void stateChanged(Object source) {
		if (source == this.browseButton) {
			DMMobile.getMidlet().executeAction(DMMobile.UI_DIRECTORY_ACTION, true);
		} else if (source == this.chooseButton) {
			String path = this.filename.getText();

			// Default directory selected: start from an empty path
			if (path.equals(LocalizationSupport.getMessage("window.adddownload.default"))) {
				path = "";
			}

			// Create and push the file chooser
			FileChooser fileChooser = new FileChooser(path, this);
			DMMobile.getScreenManager().pushScreen(fileChooser);
		}
	}

	/**
	 * Cause 0 carries the chosen path in data; any other cause leaves the field unchanged. Either
	 * way the chooser on top of the stack is popped.
	 */
	public void onClick(int cause, Object data) {
		if (cause == 0) {
			this.filename.setText((String) data);
		}
		DMMobile.getScreenManager().popScreen();
	}
}
