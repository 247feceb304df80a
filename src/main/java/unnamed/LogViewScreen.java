package unnamed;

import com.quatalia.dmmobile.DMMobile;

/**
 * Allows the user to view logged messages in the {@code LogWriter} instance
 */
public class LogViewScreen extends ItemList {
	private int pageSize;
	private int lastRecordCount = 0;

	public LogViewScreen() {
		this.setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);
		this.setTitle(LocalizationSupport.getMessage("window.log.title"));

		this.pageSize = ProgramOptions.getInstance().getDefaultInt("debug.viewlogrecords");
	}

	/**
	 * Appends the log records written since the last call, colored by their level
	 */
	public void onShow() {
		final LogWriter logWriter = Logger.getLogWriter();

		if (logWriter instanceof RmsLogWriter) {
			final int recordCount = ((RmsLogWriter) logWriter).getRecordCount();
			// Only records from the last seen count onward are fetched, so each show appends just
			// the new ones.
			final String[] records = ((RmsLogWriter) logWriter).getRecordsFrom(this.lastRecordCount);

			this.lastRecordCount = recordCount;

			for (int i = 0; i < records.length; i++) {
				final HelpText helpText = new HelpText();

				// Tags are tested in this order and the first match wins; a record with none keeps
				// the default color.
				if (records[i].indexOf("[ERROR]") != -1)
					helpText.setColor(0xFF0000);
				else if (records[i].indexOf("[INFO]") != -1)
					helpText.setColor(0xFF);
				else if (records[i].indexOf("[FATAL]") != -1)
					helpText.setColor(0xFF0000);
				else if (records[i].indexOf("[WARNING]") != -1)
					helpText.setColor(0xD07000);
				else if (records[i].indexOf("[DEBUG]") != -1)
					helpText.setColor(0x66FF33);

				helpText.setText(records[i]);
				this.addItem(helpText);
				this.addItem(new LineRenderer());

				// Each record adds two items, text and separator, so this caps the list at
				// pageSize records by dropping the oldest pair.
				if (this.getItemCount() > this.pageSize * 2) {
					this.removeItemAt(0);
					this.removeItemAt(0);
				}
			}
		}

		super.onShow();
	}

	/**
	 * The right soft key has no action on this screen
	 */
	protected void onRightSoftKey() {
	}

	/**
	 * Returns to the previous screen when the left soft key is pressed
	 */
	protected void onLeftSoftKey() {
		DMMobile.getScreenManager().popScreen();

		super.onLeftSoftKey();
	}
}
