package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

class OptionsMenuItem implements MenuEntry {
	private final DMMobile midlet;

	OptionsMenuItem(DMMobile midlet) {
		this.midlet = midlet;
	}

	public String getLabel() {
		return LocalizationSupport.getMessage("menu.options");
	}

	/**
	 * Runs its action code stacked, like the other menu entries.
	 */
	public void execute() {
		midlet.executeAction(DMMobile.UI_OPTIONS_ACTION, true);
	}
}
