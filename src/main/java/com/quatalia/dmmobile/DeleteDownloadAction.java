package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

/**
 * Deletes the selected downloads.
 */
class DeleteDownloadAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of delete download menu action.
     *
     * @param midlet the midlet.
     */
    DeleteDownloadAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return
                LocalizationSupport.getMessage("menu.download.delete");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Get selected downloads count
        int selected = DMMobile.getDownloadListOf(midlet).countSelected();
        // A single selected download is deleted at once without asking. Two or more need
        // confirmation and are deleted behind a wait screen.
        if (selected == 1) {
            midlet.executeAction(DMMobile.UI_DELETE_ACTION, true);
        } else if(selected > 1) {
            // Delete confirmation
            midlet.executeLengthyActionWithConfirmation(DMMobile.UI_DELETE_ACTION,
                    LocalizationSupport.getMessage("alert.confirmation"),
                    LocalizationSupport.getMessage("msg.confirmation.delete"),
                    LocalizationSupport.getMessage("window.wait.title"),
                    LocalizationSupport.getMessage("msg.wait.deleting"),
                    true);
        } else {
            // With no selection, only the menu is popped and nothing is deleted.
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
        // Same rules with stacked false. With no selection nothing happens at all and no screen is
        // popped.
        if (selected == 1) {
            midlet.executeAction(DMMobile.UI_DELETE_ACTION, false);
        } else if(selected > 1) {
            // Delete confirmation
            midlet.executeLengthyActionWithConfirmation(DMMobile.UI_DELETE_ACTION,
                    LocalizationSupport.getMessage("alert.confirmation"),
                    LocalizationSupport.getMessage("msg.confirmation.delete"),
                    LocalizationSupport.getMessage("window.wait.title"),
                    LocalizationSupport.getMessage("msg.wait.deleting"),
                    false);
        }
    }
}
