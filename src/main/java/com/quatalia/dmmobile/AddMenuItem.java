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
	 * start runs the action quietly; stop runs the same action code with quiet off.
	 */
	public void start() {
		midlet.executeAction(6, true);
	}

	public void stop() {
		midlet.executeAction(6, false);
	}
}
