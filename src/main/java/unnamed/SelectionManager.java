package unnamed;

/**
 * Manages operations on downloads.
 */
public class SelectionManager {
  private static SelectionManager instance = null;
  private DownloadList store = null;
  private DownloadManager updates = null;

  private SelectionManager() {
    store = DownloadList.getInstance();
    updates = DownloadManager.getInstance();
  }

  public static SelectionManager getInstance() {
    ensureInstance();
    return instance;
  }

  /**
   * Creates the single shared instance on first use.
   */
  public static void ensureInstance() {
    if (instance == null) {
      instance = new SelectionManager();
    }
  }

  public int getIdForName(String name) {
    return DownloadList.getInstance().addDownload(name).getId();
  }

  /**
   * Removes every download that is in state 2.
   */
  public void resetSecondaryGroup() {
    removeItems(store.getDownloadIdsByState(2));
  }

  /**
   * Asks DownloadManager to start the download and returns its result.
   */
  public boolean isEnabled(int id) {
    return updates.startDownload(id);
  }

  public void removeItem(int id) {
    store.removeDownload(id);
  }

  public void resetItem(int id) {
    store.getDownload(id).pause();
  }

  public void enableItem(int id) {
    // Reset the state and start the download now.
    store.getDownload(id).reset(1);
    isEnabled(id);
  }

  public void disableItem(int id) {
    store.getDownload(id).interrupt();
  }

  /**
   * Sorts the caller's array in place before starting each download.
   */
  public void checkItems(int[] ids) {
    // Check the items in ascending order.
    MiscUtils.sortIntArray(ids, true);

    for (int i = 0; i < ids.length; i++) {
      isEnabled(ids[i]);
    }
  }

  public void removeItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      removeItem(ids[i]);
    }
  }

  public void resetItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      resetItem(ids[i]);
    }
  }

  /**
   * Sorts the caller's array in place; each item is reset to state 1 and then started.
   */
  public void enableItems(int[] ids) {
    // Enable the items in ascending order.
    MiscUtils.sortIntArray(ids, true);

    for (int i = 0; i < ids.length; i++) {
      enableItem(ids[i]);
    }
  }

  public void disableItems(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      disableItem(ids[i]);
    }
  }

  public void checkAll() {
    checkItems(store.getDownloadIds());
  }

  /**
   * Each *All method clears the manager's queue before acting on every id.
   */
  public void resetAll() {
    updates.clearQueue();
    removeItems(store.getDownloadIds());
  }

  public void enableAll() {
    updates.clearQueue();
    resetItems(store.getDownloadIds());
  }

  public void disableAll() {
    updates.clearQueue();
    disableItems(store.getDownloadIds());
  }

  /**
   * State 6 downloads are checked before state 4 downloads.
   */
  public void checkSpecialGroups() {
    // Check the downloads in the two special states.
    checkItems(store.getDownloadIdsByState(6));
    checkItems(store.getDownloadIdsByState(4));
  }

  /**
   * A null argument leaves that field unchanged.
   */
  public void updateItem(int id, String url, String filename,
                         String directory, String userAgent) {
    Download download = store.getDownload(id);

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
