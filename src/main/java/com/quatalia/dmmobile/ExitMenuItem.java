package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

class ExitMenuItem implements MenuEntry {
	private final DMMobile midlet;

	ExitMenuItem(DMMobile midlet) {
		this.midlet = midlet;
	}

	public String getLabel() {
		return LocalizationSupport.getMessage("menu.exit");
	}

	/**
	 * Runs the action stacked, like the other menu entries.
	 */
	public void execute() {
		midlet.executeAction(DMMobile.UI_EXIT_ACTION, true);
	}
}
