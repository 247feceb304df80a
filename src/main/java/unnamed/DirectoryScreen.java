package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Enumeration;

/**
 * DirectoryScreen holds a view of the file list
 * 
 */
public class DirectoryScreen extends ItemList {

	/**
	 * Constructor
	 * This constructor builds a directory screen by using the category passed in 
	 * as parameter. If a file belongs to an "Audio" category we display
	 * the name of the artist, otherwise the label is simply the name of
	 * the file.
	 * @param category the category whose files are listed
	 */
	public DirectoryScreen(DirectoryCategory category) {
		setSpacing(0);
		setTitle(category.getLocalizedName());
		setSoftKeys(LocalizationSupport.getMessage("cmd.back"), LocalizationSupport.getMessage("cmd.ok"));
		Enumeration directoryFileEnumeration = category.getFileEnumeration();
		while (directoryFileEnumeration.hasMoreElements()) {
			DirectoryFile directoryFile = (DirectoryFile) directoryFileEnumeration.nextElement();
			// The extension is lowercased for display; e.g. an audio file shows as "(mp3) Artist -
			// Title".
			String type = FileUtils.getFileExtension(directoryFile.getUrl()).toLowerCase();
			// If the current category is Audio we
			// also display the artist name before the name of the file
			String label;
			// Categories with icon id "1" use the artist label layout; all others show only the
			// name.
			if(category.getIconId().equals("1")) {
			 label = "(" + type + ") " + directoryFile.getAuthor() + " - " + directoryFile.getLocalizedName();
			} else {
				label = "(" + type + ") " + directoryFile.getLocalizedName();
			}
			addItem(new DirectoryAlert(this, label, Formatter.formatSize(directoryFile.getSize()), null, directoryFile, directoryFile));
		}
	}

	/**
	 * Constructor
	 * This constructor automatically builds the list of category
	 * alerts by using the directory returned by DMMobile.getDirectory()
	 */
	public DirectoryScreen() {
		// The directory is read outside the try, so only failures while listing entries are
		// caught.
		Directory directory = DMMobile.getDirectory();
		setSpacing(0);
		setTitle(LocalizationSupport.getMessageWith("window.directory.title", directory.getVersion()));
		setSoftKeys(LocalizationSupport.getMessage("cmd.back"), LocalizationSupport.getMessage("cmd.ok"));

		// A failure part way through is logged and the categories already added stay in the list.
		try {
			Enumeration directoryEnumeration = directory.getEntries();
			while (directoryEnumeration.hasMoreElements()) {
				DirectoryCategory category = (DirectoryCategory) directoryEnumeration.nextElement();
				addItem(new CategoryAlert(this, category.getLocalizedName(),
						"(" + String.valueOf(category.getFileCount()) + ")", category.getIconId(), category, category));
			}
		} catch (Exception e) {
			Logger.error("[DirectoryScreen.init()] Cannot initialize the directory screen: " + e.toString());
		}

	}

	protected void onRightSoftKey() {
		// Activate selected item, not highlighted one...
		ActionAlert selected = (ActionAlert) getItem(getSelectedIndex());
		// getItem may return null; then nothing is activated.
		if (selected != null) {
			selected.activate();
		}

		super.onRightSoftKey();
	}
	
	/**
	 * Going back happens before the superclass load handling.
	 */
	protected void onLeftSoftKey() {
		// go back
		DMMobile.getScreenManager().popScreen();		
		super.onLeftSoftKey();
	}

	/**
	 * Each repeat is handled by ItemList first and then handled again as a press.
	 */
	protected void onKeyRepeated(int keyCode) {
		// Just let ItemList process these
		super.onKeyRepeated(keyCode);

		// Handle the key as a key press as well
		onKeyPressed(keyCode);		
	}
}
