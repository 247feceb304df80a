package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.DownloadList;
import unnamed.DownloadStatus;
import unnamed.LocalizationSupport;

/**
 * Deletes all completed downloads.
 */
class DeleteCompletedAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of delete completed downloads menu action.
     *
     * @param midlet the midlet.
     */
    DeleteCompletedAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public
    String getLabel() {
        return
                LocalizationSupport.getMessage(
                        "menu.download.deletecompleted");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Asks for confirmation only when at least one download is completed. The count is taken
        // here and not checked again after the user confirms.
        if(DownloadList.getInstance()
                .countByState(DownloadStatus.COMPLETED) > 0) {
            // Delete confirmation
            midlet.executeLengthyActionWithConfirmation(
                    DMMobile.UI_DELETE_COMPLETED_ACTION,
                    LocalizationSupport.getMessage(
                            "alert.confirmation"),
                    LocalizationSupport.getMessage(
                            "msg.confirmation.deletecompleted"),
                    LocalizationSupport.getMessage(
                            "window.wait.title"),
                    LocalizationSupport.getMessage(
                            "msg.wait.deleting"),
                    true);
        } else {
            // Nothing to delete, so only the menu is popped. By contrast, executeQuietly does
            // nothing at all when the count is zero, not even popping a screen.
            DMMobile.getManager().popScreen();
        }
    }
    /**
     * Executes this menu action quietly (that is,
     * without displaying any intermediate dialogs).
     */
    public void executeQuietly() {
        // If there is anything to delete
        if(DownloadList.getInstance()
                .countByState(DownloadStatus.COMPLETED) > 0) {
            // Delete confirmation
            midlet.executeLengthyActionWithConfirmation(
                    DMMobile.UI_DELETE_COMPLETED_ACTION,
                    LocalizationSupport.getMessage(
                            "alert.confirmation"),
                    LocalizationSupport.getMessage(
                            "msg.confirmation.deletecompleted"),
                    LocalizationSupport.getMessage(
                            "window.wait.title"),
                    LocalizationSupport.getMessage(
                            "msg.wait.deleting"),
                    false);
        }
    }
}
