/*
 * Carries out a recovery run for a RecoveryScreen and shows how it ended. execute reads the
 * screen's send-log and backup checkboxes and its menu selection, uploads the RMS log, exports
 * downloads, then resets program options or deletes all object stores. onFailure, onCancel and
 * onSuccess each show an AlertScreen, and the flag set by onCancel is checked between the steps of
 * execute.
 */
package unnamed;

/**
 * Listener for Recoverer instance.
 */
class RecoveryListener implements FeedbackListener {
	/**
	 * Read and written only through the synchronized accessors, so a cancel made on another thread
	 * is seen by execute.
	 */
	private boolean cancelled;
	private final RecoveryScreen owner;

	RecoveryListener(RecoveryScreen owner) {
		this.owner = owner;
		cancelled = false;
	}
	
	private synchronized boolean isCancelled() {
		return cancelled;
	}
	
	private synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * @see unnamed.FeedbackListener#onFailure(java.lang.Exception)
	 */
	public void onFailure(Exception e) {
		Logger.warning("[Recoverer.onFailure()] Could not recover DM Mobile: " + e.toString());
		AlertScreen next = new AlertScreen(0,
				LocalizationSupport.getMessage("alert.error"),
				LocalizationSupport.getMessageWith("error.cannotrecover", e),
				null);
		next.show();
	}
	
	/**
	 * @see unnamed.FeedbackListener#onCancel()
	 */
	public void onCancel() {
		setCancelled(true);
		AlertScreen next = new AlertScreen(1,
				LocalizationSupport.getMessage("alert.info"),
				LocalizationSupport.getMessage("msg.recovery.cancelled"),
				null);
		next.show();
	}

	/**
	 * @see unnamed.FeedbackListener#onSuccess()
	 */
	public void onSuccess() {
		// mark recovery as done
		RecoveryScreen.setDone(owner, true);

		AlertScreen next = new AlertScreen(1,
				LocalizationSupport.getMessage("alert.info"),
				LocalizationSupport.getMessage("msg.recovered"),				
				RecoveryScreen.selfOf(owner));
		next.show();
	}
	
	/**
	 * @see unnamed.FeedbackListener#execute()
	 */
	public void execute() {
		// Upload and backup failures are held, not thrown at once, so the reset still runs;
		// afterward the log error is thrown first, and if both failed only it reaches the caller.
		// A cancelled run returns early and drops them.
		RuntimeException logError = null;
		RuntimeException backupError = null;
		
		// send RMS log over HTTP
		if (owner.sendLogOption.isChecked()) {
			try {
				RmsLogWriter writer = RecoveryScreen.logWriterOf(owner);
				if (writer != null) {
					writer.sendOverHttp(RecoveryScreen.sendLogUrlOf(owner));					
				}
			}
			catch (RuntimeException ex) {
				logError = ex;
			}
		}

		if (isCancelled()) {
			return;
		}
		
		// backup downloads to file
		if (owner.backupOption.isChecked()) {
			try {
				String path = RecoveryScreen.downloadsFilePathOf(owner);
				if (path != null) {
					DownloadList.getInstance().exportToFile(path);
				}				
			}
			catch (RuntimeException ex) {
				backupError = ex;
			}
		}

		if (isCancelled()) {
			return;
		}
		
		// Index 0 resets program options and index 1 deletes every object store, initializing the
		// store first if needed; any other index changes nothing.
		switch (owner.menu.getSelectedIndex()) {
		case 0:
			ProgramOptions.getInstance().reset();
			break;
		case 1:
			if (!ObjectStore.isInitialized()) {
				// store not initialized
				ObjectStore.init();
			}
			ObjectStore.deleteAllStores();
			break;
		}
		
		// finish up after all cleanup is done
        if (logError != null) {
            throw logError;
        }
        
        if (backupError != null) {
            throw backupError;
        }
	}
}
