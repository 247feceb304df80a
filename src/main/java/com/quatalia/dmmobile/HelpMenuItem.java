package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays the Help screen.
 */
class HelpMenuItem implements MenuEntry {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of help menu item.
     *
     * @param midlet the midlet.
     */
    HelpMenuItem(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.help");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // executeAction ignores stacked for help and always pushes the FAQ topic, not the help
        // submenu.
        midlet.executeAction(DMMobile.UI_HELP_ACTION, true);
    }
}
