package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

/**
 * Opens the selected download.
 */
class OpenDownloadAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of open download menu action.
     *
     * @param midlet the midlet.
     */
    OpenDownloadAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public
    String getLabel() {
        return LocalizationSupport.getMessage("menu.download.open");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: the menu is popped whether or not a file was opened; opening happens on a
        // separate thread.
        midlet.executeAction(DMMobile.UI_OPEN_ACTION, true);
    }
    /**
     * Executes this menu action quietly (that is,
     * without displaying any intermediate dialogs).
     */
    public void executeQuietly() {
        // Stacked false: nothing is popped. Only a completed target download is opened.
        midlet.executeAction(DMMobile.UI_OPEN_ACTION, false);
    }
}
