/*
 * Applies start, pause, interrupt, restart and removal to downloads by numeric id, singly or in
 * batches. Storage is delegated to the download list and starting to the download manager. The
 * single instance is created lazily on first access and captures both collaborators at that
 * moment. Batch starts and restarts sort the given id array ascending in place, which changes the
 * caller's array. The bulk remove, pause and interrupt operations empty the manager's queue before
 * touching each download; startAll does not.
 */
package unnamed;

/**
 * Manages operations on downloads.
 */
public class SelectionManager {
  private static SelectionManager instance = null;
  private DownloadList store = null;
  private DownloadManager manager = null;

  private SelectionManager() {
    store = DownloadList.getInstance();
    manager = DownloadManager.getInstance();
  }

  public static SelectionManager getInstance() {
    ensureInstance();
    return instance;
  }

  public static void ensureInstance() {
    if (instance == null) {
      instance = new SelectionManager();
    }
  }

  public int addItem(String url) {
    // Returns the new download's id, which every other method here takes as its key.
    return DownloadList.getInstance().addDownload(url).getId();
  }

  /**
   * Removes every completed download.
   */
  public void removeCompleted() {
    removeItems(store.getDownloadIdsByState(DownloadStatus.COMPLETED));
  }

  public boolean startItem(int id) {
    return manager.startDownload(id);
  }

  public void removeItem(int id) {
    store.removeDownload(id);
  }

  public void pauseItem(int id) {
    store.getDownload(id).pause();
  }

  public void restartItem(int id) {
    // Reset the state and start the download now.
    store.getDownload(id).reset(DownloadStatus.PAUSED);
    startItem(id);
  }

  public void interruptItem(int id) {
    store.getDownload(id).interrupt();
  }

  public void startItems(int[] ids) {
    // Start the items in ascending order.
    MiscUtils.sortIntArray(ids, true);

    for (int i = 0; i < ids.length; i++) {
      // The start result is discarded, so a batch start continues past ids the manager refuses.
      startItem(ids[i]);
    }
  }

  public void removeItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      removeItem(ids[i]);
    }
  }

  public void pauseItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      pauseItem(ids[i]);
    }
  }

  /**
   * Sorts the caller's array in place; each item is reset to PAUSED and then started.
   */
  public void restartItems(int[] ids) {
    // Restart the items in ascending order.
    MiscUtils.sortIntArray(ids, true);

    for (int i = 0; i < ids.length; i++) {
      restartItem(ids[i]);
    }
  }

  public void interruptItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      interruptItem(ids[i]);
    }
  }

  public void startAll() {
    startItems(store.getDownloadIds());
  }

  public void removeAll() {
    manager.clearQueue();
    removeItems(store.getDownloadIds());
  }

  public void pauseAll() {
    manager.clearQueue();
    pauseItems(store.getDownloadIds());
  }

  public void interruptAll() {
    manager.clearQueue();
    interruptItems(store.getDownloadIds());
  }

  /**
   * Interrupted downloads are started before queued ones.
   */
  public void startInterruptedAndQueued() {
    // Start the downloads in the two special states.
    startItems(store.getDownloadIdsByState(DownloadStatus.INTERRUPTED));
    startItems(store.getDownloadIdsByState(DownloadStatus.QUEUED));
  }

  public void updateItem(int id, String url, String filename,
                         String directory, String userAgent) {
    Download download = store.getDownload(id);

    // Each null argument leaves that field unchanged, so callers pass only the values they want to
    // change.
    if (url != null) {
      download.setUrl(url);
    }

    if (filename != null) {
      download.setFileName(filename);
    }

    if (userAgent != null) {
      download.setUserAgent(userAgent);
    }

    if (directory != null) {
      download.setDirectory(directory);
    }
  }
}
