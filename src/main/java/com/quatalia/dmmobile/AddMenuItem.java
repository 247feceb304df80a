package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

class AddMenuItem implements CommandItem {
	private final DMMobile midlet;

	AddMenuItem(DMMobile midlet) {
		this.midlet = midlet;
	}

	public String getLabel() {
		return LocalizationSupport.getMessage("menu.download.add");
	}

	/**
	 * execute runs the action stacked; executeQuietly runs the same action code with stacked off.
	 */
	public void execute() {
		midlet.executeAction(DMMobile.UI_ADD_DOWNLOAD_ACTION, true);
	}

	public void executeQuietly() {
		midlet.executeAction(DMMobile.UI_ADD_DOWNLOAD_ACTION, false);
	}
}
