/*
 * Menu command that resumes the checked downloads, choosing how to run the action by counting the
 * selected rows of the download list.
 */
package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

class ResumeMenuItem implements CommandItem {
	private final DMMobile midlet;

	ResumeMenuItem(DMMobile midlet) {
		this.midlet = midlet;
	}

	public String getLabel() {
		return LocalizationSupport.getMessage("menu.download.resume");
	}

	public void execute() {
		// One checked item runs the action directly, two or more go through executeLengthyAction
		// with a wait title and message, and zero only pops the current screen; e.g. 3 checked
		// items show the resuming wait screen.
		int checked = DMMobile.getDownloadListOf(midlet).countSelected();

		if (checked == 1) {
			midlet.executeAction(DMMobile.UI_RESUME_ACTION, true);
		}
		else if (checked > 1) {
			midlet.executeLengthyAction(
				DMMobile.UI_RESUME_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.resuming"),
				true
			);
		}
		else {
			DMMobile.getManager().popScreen();
		}
	}

	/**
	 * Mirrors execute with stacked set to false. When nothing is checked, nothing happens.
	 */
	public void executeQuietly() {
		int checked = DMMobile.getDownloadListOf(midlet).countSelected();

		if (checked == 1) {
			midlet.executeAction(DMMobile.UI_RESUME_ACTION, false);
		}
		else if (checked > 1) {
			midlet.executeLengthyAction(
				DMMobile.UI_RESUME_ACTION,
				LocalizationSupport.getMessage("window.wait.title"),
				LocalizationSupport.getMessage("msg.wait.resuming"),
				false
			);
		}
	}
}
