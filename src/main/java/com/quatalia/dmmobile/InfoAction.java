package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

/**
 * Displays information about the download.
 */
class InfoAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of download info menu item.
     *
     * @param midlet the midlet.
     */
    InfoAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return
                LocalizationSupport.getMessage("menu.download.info");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: with no target download only the menu is popped; otherwise the info screen
        // is shown.
        midlet.executeAction(DMMobile.UI_INFO_ACTION, true);
    }
    /**
     * Executes this menu action quietly (that is,
     * without displaying any intermediate dialogs).
     */
    public void executeQuietly() {
        // Stacked false: the info screen is pushed, and nothing is popped when there is no target.
        midlet.executeAction(DMMobile.UI_INFO_ACTION, false);
    }
}
