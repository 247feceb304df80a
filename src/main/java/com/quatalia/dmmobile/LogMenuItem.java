package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays the log screen.
 */
class LogMenuItem implements MenuEntry {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of Logger view menu item.
     *
     * @param midlet the midlet.
     */
    LogMenuItem(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.log");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true means the cached log screen is shown with show() instead of being pushed.
        midlet.executeAction(DMMobile.UI_VIEW_LOG_ACTION, true);
    }
}
