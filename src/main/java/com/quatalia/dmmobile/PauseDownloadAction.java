package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

/**
 * Pauses the download.
 */
class PauseDownloadAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of pause download menu action.
     *
     * @param midlet the midlet.
     */
    PauseDownloadAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return
                LocalizationSupport.getMessage("menu.download.pause");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Get selected downloads count
        int selected = DMMobile.getDownloadListOf(midlet).countSelected();
        // Pausing never asks for confirmation. Two or more selected downloads are paused behind a
        // wait screen.
        if (selected == 1) {
            midlet.executeAction(DMMobile.UI_PAUSE_ACTION, true);
        } else if(selected > 1) {
            midlet.executeLengthyAction(DMMobile.UI_PAUSE_ACTION,
                    LocalizationSupport.getMessage("window.wait.title"),
                    LocalizationSupport.getMessage("msg.wait.pausing"),
                    true);
        } else {
            // With nothing selected, the menu is popped and no pause is dispatched.
            DMMobile.getManager().popScreen();
        }
    }
    /**
     * Executes this menu action quietly (that is,
     * without displaying any intermediate dialogs).
     */
    public void executeQuietly() {
        // Get selected downloads count
        int selected = DMMobile.getDownloadListOf(midlet).countSelected();
        // The quiet variant passes stacked false and does nothing when the selection is empty.
        if (selected == 1) {
            midlet.executeAction(DMMobile.UI_PAUSE_ACTION, false);
        } else if(selected > 1) {
            midlet.executeLengthyAction(DMMobile.UI_PAUSE_ACTION,
                    LocalizationSupport.getMessage("window.wait.title"),
                    LocalizationSupport.getMessage("msg.wait.pausing"),
                    false);
        }
    }
}
