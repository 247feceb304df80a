/*
 * Yes/no dialog that shows one text item and reports the choice to a ButtonListener: the right
 * soft key, labeled yes, sends button 0 and the left, labeled no, sends 1; with a null listener
 * both keys do nothing.
 */
package unnamed;

public class ConfirmDialog extends ItemList {
	private HelpText message = new HelpText();

	private ButtonListener listener = null;

	public ConfirmDialog(String title, String bodyText,
			ButtonListener listener) {
		super();

		setTitle(title);

		message.setActive(true);
		message.setText(bodyText);
		addItem(message);

		this.listener = listener;

		setSoftKeys(
			LocalizationSupport.getMessage("cmd.no"),
			LocalizationSupport.getMessage("cmd.yes")
		);
	}

	public void onLeftSoftKey() {
		if (listener != null) {
			listener.onClick(1, null);
		}
	}

	public void onRightSoftKey() {
		if (listener != null) {
			listener.onClick(0, null);
		}
	}
}
