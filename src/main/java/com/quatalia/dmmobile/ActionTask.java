/*
 * Adapts one action code to the FeedbackListener callbacks: execute passes the code and the
 * stacked flag to DMMobile.executeAction, and a failure is logged and then reported in a localized
 * error alert that includes the exception.
 */
package com.quatalia.dmmobile;

import unnamed.AlertScreen;
import unnamed.FeedbackListener;
import unnamed.LocalizationSupport;
import unnamed.Logger;

class ActionTask implements FeedbackListener {
	private final DMMobile midlet;
	private final int actionCode;
	private final boolean stacked;

	ActionTask(DMMobile midlet, boolean stacked, int actionCode) {
		this.midlet = midlet;
		this.stacked = stacked;
		this.actionCode = actionCode;
	}

	/**
	 * Cancelling does nothing, so the screen stack is left exactly as it is.
	 */
	public void onCancel() {}

	public void execute() {
		midlet.executeAction(actionCode, stacked);
	}

	/**
	 * When stacked, the current screen stays; otherwise the manager goes back one screen.
	 */
	public void onSuccess() {
		if (!stacked) {
			DMMobile.getManager().popScreen();
		}
	}

	public void onFailure(Exception exception) {
		Logger.error("[DMMobile.executeLengthyAction()] Error performing operation: " + exception.toString());

		new AlertScreen(
			0,
			LocalizationSupport.getMessage("alert.error"),
			LocalizationSupport.getMessageWith("error.action", exception),
			null
		).show();
	}
}
