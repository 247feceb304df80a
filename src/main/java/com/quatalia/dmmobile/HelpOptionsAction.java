package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays a help screen on options.
 */
class HelpOptionsAction implements MenuEntry {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of help menu item.
     *
     * @param midlet the midlet.
     */
    HelpOptionsAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return
                LocalizationSupport.getMessage("menu.help.options");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // showHelp always pushes the shared help screen, so there is no stacked choice here. The
        // topic key is "help.options".
        DMMobile.showHelpOf(midlet, "help.options");
    }
}
