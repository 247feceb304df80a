package unnamed;

/**
 * Runs the application refresh as a task.
 */
final class RefreshTask implements Runnable {
  /**
   * Wraps Updater.runNotification so it can be passed wherever a Runnable is expected.
   */
  public void run() {
    Updater.runNotification();
  }
}
