package com.quatalia.dmmobile;

import unnamed.AlertScreen;
import unnamed.AppException;
import unnamed.FeedbackListener;
import unnamed.FileUtils;
import unnamed.LocalizationSupport;
import unnamed.Logger;
import unnamed.MiscUtils;
import unnamed.RecoveryScreen;

/**
 * The startup callback.
 */
class StartupCallback implements FeedbackListener {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of startup callback.
     *
     * @param midlet the midlet.
     */
    StartupCallback(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Invoked, when operation was canceled.
     */
    public void onCancel() {
        // Stacked false: destroyApp runs the shutdown sequence, and then the midlet ends.
        midlet.executeAction(DMMobile.UI_EXIT_ACTION, false);
    }
    /**
     * Invoked when operation is ready (DMMobile loaded).
     */
    public void onSuccess() {
        // Push the list of downloads
        DMMobile.getManager().pushScreen(DMMobile.getDownloadListOf(midlet));
    }
    /**
     * Invoked when operation is failed.
     *
     * @param value the value, associated with the instance.
     */
    public void onFailure(Exception value) {
        // something went wrong
        Logger.error("[Initializer.onFailure()] Initialization failed: "
                     + value.toString());
        // get the recovery screen
        RecoveryScreen recovery = DMMobile.getSupportScreenOf(midlet);
        // Do not display this recovery screen, if the operation
        // was not permitted
        if(value instanceof AppException) {
            // A not-permitted AppException or any SecurityException leaves recovery null. The
            // alert then has no follow-up screen; other failures lead on to the recovery screen.
            if(((AppException)value).getCode()
                    == FileUtils.ERROR_NOT_PERMITTED) {
                recovery = null;
            }
        } else if(value instanceof SecurityException) {
            recovery = null;
        }
        new AlertScreen(0,
                LocalizationSupport.getMessage("alert.error"),
                MiscUtils.getSecurityMessage(value) +
                LocalizationSupport.getMessageWith("error.init", value),
                recovery).show();
    }
    /**
     * Invoked when operation is loaded (DMMobile initialized).
     */
    public void execute() {
        // Builds the directory, the menus and the download list. onReady pushes that same cached
        // list.
        DMMobile.initializeUiOf(midlet);
    }
}
