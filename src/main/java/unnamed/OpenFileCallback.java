package unnamed;

import com.quatalia.dmmobile.DMMobile;

final class OpenFileCallback implements ButtonListener {
    private final ScreenManager screenManager;

    OpenFileCallback(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public void onClick(int buttonId, Object context) {
        // Button 0 runs action 1. Any other button pops the screenManager, and a failure to pop is
        // logged, not thrown.
        if (buttonId == 0) {
            DMMobile.getMidlet().executeAction(1, false);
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
