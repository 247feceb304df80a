package unnamed;

/**
 * Runs the application refresh as a task.
 */
final class RefreshTask implements Runnable {
  /**
   * Wraps AppController.refresh so it can be passed wherever a Runnable is expected.
   */
  public void run() {
    AppController.refresh();
  }
}
