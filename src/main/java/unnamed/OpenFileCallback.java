package unnamed;

import com.quatalia.dmmobile.DMMobile;

final class OpenFileCallback implements ButtonListener {
    private final ScreenManager screenManager;

    OpenFileCallback(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public void onClick(int buttonId, Object context) {
        // Button 0 runs the exit action. Any other button pops the screen, and a failure to pop is
        // logged, not thrown.
        if (buttonId == 0) {
            DMMobile.getMidlet().executeAction(DMMobile.UI_EXIT_ACTION, false);
        } else {
            try {
                screenManager.popScreen();
            } catch (Exception ex) {
                Logger.error("[FileUtils.openFile()] Could not cancel invoke(): "
                        + ex.toString());
            }
        }
    }
}
