package com.quatalia.dmmobile;

import unnamed.Download;
import unnamed.FileUtils;

/**
 * The download file opening task.
 */
class OpenDownloadTask implements Runnable {

    /**
     * The midlet instance.
     */
    final private DMMobile midlet;

    /**
     * The download instance.
     */
    final private Download download;

    /**
     * Creates a new instance of download opening task.
     *
     * @param midlet the midlet instance.
     * @param download the download instance.
     */
    OpenDownloadTask(DMMobile midlet, Download download) {
        this.midlet = midlet;
        this.download = download;
    }

    /**
     * Perform the task action.
     */
    public void run() {
        // Runs on its own thread started by executeAction, so the caller does not wait while the
        // file is opened.
        FileUtils.openFile(download.getFilePath());
    }

}

// EOC
