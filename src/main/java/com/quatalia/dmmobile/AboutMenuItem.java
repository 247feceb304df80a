package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays an "about" screen.
 */
class AboutMenuItem implements MenuEntry {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of "about" menu item.
     *
     * @param midlet the midlet.
     */
    AboutMenuItem(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.about");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: the cached about screen is shown with show() instead of being pushed.
        midlet.executeAction(DMMobile.UI_ABOUT_ACTION, true);
    }
}
