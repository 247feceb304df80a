package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays a help screen of adding download.
 */
class HelpAddDownloadAction implements MenuEntry {

    /**
     * The midlet.
     */
    private final DMMobile midlet;

    /**
     * Creates a new instance of help menu item.
     *
     * @param midlet the midlet.
     */
    HelpAddDownloadAction(DMMobile midlet) {
        this.midlet = midlet;
    }

    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.help.adddownload");
    }

    /**
     * Executes this menu action.
     */
    public void execute() {
        // showHelp always pushes the shared help screen, so there is no stacked choice here. The
        // topic key is "help.adddownload".
        DMMobile.showHelpOf(midlet, "help.adddownload");
    }

}

// EOC
