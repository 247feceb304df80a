package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

class DirectoryMenuItem implements MenuEntry {
	private final DMMobile midlet;

	DirectoryMenuItem(DMMobile midlet) {
		this.midlet = midlet;
	}

	public String getLabel() {
		return LocalizationSupport.getMessage("menu.directory");
	}

	/**
	 * A MenuEntry has only execute, so unlike command items there is no quiet form.
	 */
	public void execute() {
		midlet.executeAction(DMMobile.UI_DIRECTORY_ACTION, true);
	}
}
