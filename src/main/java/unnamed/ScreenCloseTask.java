/*
 * Runnable that calls Updater.runVersionUpdate when run.
 */
package unnamed;

final class ScreenCloseTask implements Runnable {
    public void run() {
        Updater.runVersionUpdate();
    }
}
