package com.quatalia.dmmobile;

import unnamed.ButtonListener;

class LengthyActionCallback implements ButtonListener {
	private final DMMobile midlet;

	private final int actionCode;

	private final String title;

	private final String message;

	private final boolean stacked;

	LengthyActionCallback(DMMobile midlet, int actionCode, String title, String message,
			boolean stacked) {
		this.midlet = midlet;
		this.actionCode = actionCode;
		this.title = title;
		this.message = message;
		this.stacked = stacked;
	}

	/**
	 * Only button 0 runs the action. After confirming, the screen is popped only when not stacked.
	 * Any other button always goes back.
	 */
	public void onClick(int buttonCode, Object buttonData) {
		// Button code 0 confirms the action
		if (buttonCode == 0) {
			midlet.executeLengthyAction(
				actionCode,
				title,
				message,
				stacked
			);

			if (!stacked) {
				DMMobile.getManager().popScreen();
			}
		}
		else {
			DMMobile.getManager().popScreen();
		}
	}
}
