/*
 * Runnable that calls Updater.runDirectoryUpdate when run.
 */
package unnamed;

final class ScreenBackTask implements Runnable {
    public void run() {
        Updater.runDirectoryUpdate();
    }
}
