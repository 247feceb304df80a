package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Alert screen is intended for use with ItemList screens
 */
public class AlertScreen extends ItemList {

	/* MEMBERS */
	private int type;
	/**
	 * A null returnScreen makes onLeftSoftKey fall back to the screen manager.
	 */
	private BaseScreen returnScreen = null;
	private HelpText messageLabel = new HelpText();

	/* METHODS */
	public AlertScreen(int type, String title, String message, BaseScreen returnScreen) {
		setTitle(title);

		messageLabel.setHorizontalAlignment(Graphics.HCENTER);
		messageLabel.setText(message);
		addItem(messageLabel);

		setSoftKeys(LocalizationSupport.getMessage("cmd.close"), null);

		this.type = type;
		this.returnScreen = returnScreen;
	}

	public AlertScreen(String message) {
		setTitle(LocalizationSupport.getMessage("alert.info"));

		messageLabel.setHorizontalAlignment(Graphics.HCENTER);
		messageLabel.setText(message);
		addItem(messageLabel);

		setSoftKeys(LocalizationSupport.getMessage("cmd.close"), null);

		// This constructor always plays the INFO sound and has no return screen.
		this.type = 1;
		this.returnScreen = null;
	}

	public void onLeftSoftKey() {
		// Falls back in order: returnScreen, then back in the screen manager if it is non-empty,
		// then the forced exit action.
		if (returnScreen != null) {
			returnScreen.show();
		} else if (DMMobile.getScreenManager() != null && !DMMobile.getScreenManager().empty()) {
			DMMobile.getScreenManager().popScreen();
		} else {
			DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
		}
	}

	public void onShow() {
		Display display = AppContext.getDisplay();

		// Types other than 0, 1 and 2 play no sound.
		switch (type) {
		case 0:
			AlertType.ERROR.playSound(display);
			break;
		case 1:
			AlertType.INFO.playSound(display);
			break;
		case 2:
			AlertType.WARNING.playSound(display);
			break;
		}

		super.onShow();
	}
}
