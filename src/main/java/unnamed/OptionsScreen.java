/*
 * Settings screen that edits download, language and category options in ProgramOptions. The
 * constructor lays out the controls and selects the stored language, and loadSettings copies the
 * remaining stored values into the controls. onRightSoftKey compares each control with its stored
 * value and writes only the differences. The choose button leads through stateChanged to a
 * FileChooser, whose result arrives in onClick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.quatalia.dmmobile.DMMobile;

/**
 * Options form for ProgramOptions. Changes are saved in onRightSoftKey. It also handles the
 * choose-directory button and the FileChooser result.
 */
public class OptionsScreen extends ItemList
							implements ButtonListener, ChangeListener {
	private TextField maxSimField = new TextField();
	private TextField dirField = new TextField();
	private ActionButton chooseDirButton = new ActionButton();
	private CheckListItem useCatsCheck = new CheckListItem();
	private CheckListItem autoResume = new CheckListItem();
	private RadioButton langChoice = new RadioButton();
	private HelpText langLabel = new HelpText();
	private ProgramOptions opts = ProgramOptions.getInstance();

	/**
	 * This order must match the indices in applyLocale and getSelectedLocale: index 0 is auto, then
	 * uk, ru and en.
	 */
	private String[] langNames = new String[] { "Українська", "Русский", "English" }; 

	public OptionsScreen() {
		super();
		
		setTitle(LocalizationSupport.getMessage("window.options.title"));
		
		maxSimField.setLabel(LocalizationSupport.getMessage("window.options.maxsim"));
		dirField.setLabel(LocalizationSupport.getMessage("window.options.directory"));
		dirField.setMaxLength(512);
		useCatsCheck.setText(LocalizationSupport.getMessage("window.options.categories"));
		autoResume.setText(LocalizationSupport.getMessage("window.options.automaticresume"));
		chooseDirButton.setHorizontalAlignment(Graphics.RIGHT);
		chooseDirButton.addListener(this);
		chooseDirButton.setText(LocalizationSupport.getMessage("cmd.choose") + "...");

		langLabel.setText(LocalizationSupport.getMessage("window.options.lang"));
		langChoice.addChoice(LocalizationSupport.getMessage("window.options.lang.auto"));
		langChoice.addChoice(langNames[0]);
		langChoice.addChoice(langNames[1]);
		langChoice.addChoice(langNames[2]);
		// Only the language choice is filled here; the text fields and check boxes stay empty
		// until loadSettings runs.
		applyLocale(opts.getString("misc.locale"));
		
		addItem(maxSimField);
		addItem(dirField);
		addItem(chooseDirButton);
		addItem(new LineRenderer());
		addItem(langLabel);
		addItem(langChoice);
		addItem(new LineRenderer());
		addItem(useCatsCheck);
		addItem(autoResume);
		setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"),
					LocalizationSupport.getMessage("cmd.ok"));
	}

	private void applyLocale(String lc) {
		int selected = 0;
		// Null counts as automatic detection, and any unrecognised code, for example "de", also
		// leaves index 0 selected.
		if (lc == null) lc = "detect";
		if (lc.equals("detect")) {
			selected = 0;
		} else if (lc.equals("uk")) {
			selected = 1;
		} else if (lc.equals("ru")) {
			selected = 2;
		} else if (lc.equals("en")) {
			selected = 3;
		}
		langChoice.setSelectedIndex(selected);
	}

	private String getSelectedLocale() {
		// Inverse of applyLocale, so "ru" maps to 2 and back to "ru"; an index outside 0 to 3
		// falls back to "detect".
		switch (langChoice.getSelectedIndex()) {
		case 0:
			return "detect";
		case 1:
			return "uk";
		case 2:
			return "ru";
		case 3:
			return "en";
		default:
			return "detect";
		}
	}
		
	public void loadSettings() {
		maxSimField.setText(String.valueOf(opts.getInt(
				"downloads.maxsimultaneous")));
		String dir = opts.getString("downloads.directory");
		// The "default" marker is shown as the resolved path, so the user edits a real directory.
		if (dir.equals("default")) {
			dir = DownloadDirectory.getDefaultDirectory();
		}
		dirField.setText(dir);
		applyLocale(opts.getString("misc.locale"));
		useCatsCheck.setChecked(opts.getBoolean(
				"dmmobile.usecategories"));
		autoResume.setChecked(opts.getBoolean(
				"dmmobile.automaticresumeonstart"));
	}

	/**
	 * Writes every option that changed. If any did, an info alert replaces this screen; otherwise
	 * it goes back. On an invalid directory URI or a non-numeric count, an error alert is shown
	 * and super.onRightSoftKey is skipped. Options already written before the failure stay changed.
	 */
	protected void onRightSoftKey() {
		boolean changed = false;
		try {
			// A trailing separator is added before validation and comparison, so text typed with
			// or without it compares alike.
			String s = FileUtils.ensureTrailingSeparator(dirField.getText());
			String storedDir = opts.getString("downloads.directory");
			if (!FileUtils.isValidFileUri(s)) {
				throw new AppException(null, "OptionsScreen",
						"acceptNotify", "Directory name is not valid ("
						+ s + ")", FileUtils.ERROR_INVALID_PATH);
			}
			// A stored "default" is resolved before comparing, so when the normalised text equals
			// the resolved path the marker stays stored and no path is written.
			if (storedDir.equals("default")) {
				storedDir = DownloadDirectory.getDefaultDirectory();
			}
			if (!s.equals(storedDir)) {
				opts.setString("downloads.directory", s);
				changed = true;
			}
			s = getSelectedLocale();
			if (!s.equals(opts.getString("misc.locale"))) {
				opts.setString("misc.locale", s);
				changed = true;
			}
			s = maxSimField.getText();
			// Non-numeric text, e.g. "abc", throws NumberFormatException here, and the catch below
			// turns it into the error alert.
			int i = Integer.valueOf(s);
			if (i != opts.getInt("downloads.maxsimultaneous")) {
				opts.setInt("downloads.maxsimultaneous", i);
				changed = true;
			}
			boolean checked = useCatsCheck.isChecked();
			if (checked != opts.getBoolean("dmmobile.usecategories")) {
				opts.setBoolean("dmmobile.usecategories", checked);
				changed = true;
			}
			checked = autoResume.isChecked();
			if (checked != opts.getBoolean("dmmobile.automaticresumeonstart")) {
				opts.setBoolean("dmmobile.automaticresumeonstart", checked);
				changed = true;
			}
			if (changed) {
				DMMobile.getScreenManager().replaceScreen(
					new AlertScreen(1,
									LocalizationSupport.getMessage("alert.info"),
									LocalizationSupport.getMessage("msg.options"),
									null));
			} else {
				DMMobile.getScreenManager().popScreen();
			}
		} catch (Exception e) {
			Logger.error("[OptionsScreen.acceptNotify()] Error saving options: " +
						 e);
			// The alert is pushed over this screen instead of replacing it, so the form stays
			// underneath for correction.
			DMMobile.getScreenManager().pushScreen(
				new AlertScreen(0,
								LocalizationSupport.getMessage("alert.error"),
								LocalizationSupport.getMessageWith("error.cannotchangeoptions", e),
								null));
			return;
		}
		super.onRightSoftKey();
	}

	protected void onLeftSoftKey() {
		// Cancel leaves opts untouched; nothing edited in the controls is written.
		DMMobile.getScreenManager().popScreen();
		super.onLeftSoftKey();
	}

	public void stateChanged(Object sender) {
		// chooseDirButton is the only source this class registers, so the sender is not checked.
		// The chooser starts at the field's current text and reports back through onClick.
		DMMobile.getScreenManager().pushScreen(new FileChooser(dirField.getText(), this));
	}

	public void onClick(final int code, final Object data) {
		// Code 0 carries the chosen path as a String; any other code leaves the field unchanged,
		// and the chooser is popped either way.
		if (code == 0) {
			dirField.setText((String) data);
		}
		DMMobile.getScreenManager().popScreen();
	}
	
}
