package unnamed;

import com.quatalia.dmmobile.DMMobile;

final class OpenFileCallback implements ButtonListener {
    private final ScreenManager screen;

    OpenFileCallback(ScreenManager screen) {
        this.screen = screen;
    }

    public void onClick(int buttonId, Object context) {
        // Button 0 runs action 1. Any other button pops the screen, and a failure to pop is
        // logged, not thrown.
        if (buttonId == 0) {
            DMMobile.getMidlet().executeAction(1, false);
        } else {
            try {
                screen.popScreen();
            } catch (Exception ex) {
                Logger.error("[FileUtils.openFile()] Could not cancel invoke(): "
                        + ex.toString());
            }
        }
    }
}
