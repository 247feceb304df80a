package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays the main help screen.
 */
class HelpMainAction implements MenuEntry {

    /**
     * The midlet.
     */
    private final DMMobile midlet;

    /**
     * Creates a new instance of help menu item.
     *
     * @param midlet the midlet.
     */
    HelpMainAction(DMMobile midlet) {
        this.midlet = midlet;
    }

    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.help.main");
    }

    /**
     * Executes this menu action.
     */
    public void execute() {
        // showHelp always pushes the shared help screen, replacing its topic with "help.main";
        // stacked plays no part.
        DMMobile.showHelpOf(midlet, "help.main");
    }

}

// EOC
