/*
 * Reports the outcome of sending feedback from a FeedbackScreen as an alert. execute starts the
 * send through FeedbackScreen.sendFromScreen. onCancel marks the callback closed and pops the
 * current screen. After that, onSuccess and onFailure push their alert onto the screen manager;
 * before it, they call the alert's show() instead.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

class FeedbackCallback implements FeedbackListener {
	/**
	 * Starts false and becomes true only through onCancel.
	 */
	boolean closed;
	private final FeedbackScreen sender;

	FeedbackCallback(final FeedbackScreen sender) {
		super();
		this.sender = sender;
		closed = false;
	}

	/**
	 * The flag is accessed only through synchronized methods, so a value set by onCancel is seen by
	 * callbacks running on other threads.
	 */
	private synchronized boolean isClosed() {
		return closed;
	}

	private synchronized void setClosed(boolean value) {
		closed = value;
	}

	public void onFailure(final Exception e) {
		AlertScreen alert = new AlertScreen(0,
				LocalizationSupport.getMessage("alert.error"),
				LocalizationSupport.getMessageWith("error.cannotsendfeedback",e),
				null);
		if (isClosed()) {
			DMMobile.getScreenManager().pushScreen(alert);
		} else {
			alert.show();
		}
		Logger.warning("[FeedbackScreen.doSendFeedabck()] Could not send"
			  + " feedback to the developers: " + e.toString());
	}

	public void onCancel() {
		setClosed(true);
		DMMobile.getScreenManager().popScreen();
	}

	public void onSuccess() {
		Logger.info("The feedback has been successfully sent");
		AlertScreen alert = new AlertScreen(1, 
				LocalizationSupport.getMessage("alert.info"),
				LocalizationSupport.getMessage("msg.sentfeedback"),
				null);
		if (isClosed()) {
			DMMobile.getScreenManager().pushScreen(alert);
		} else {
			alert.show();
		}
	}

	public void execute() {
		FeedbackScreen.sendFromScreen(sender);
	}
	
}
