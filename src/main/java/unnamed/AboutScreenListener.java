/*
 * Handles clicks on the about screen's buttons. Button id 0 runs the midlet's exit action; any
 * other id sends an empty platform request, which in MIDP cancels pending requests, and then pops
 * the current screen.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

class AboutScreenListener implements ButtonListener {
    private final AboutScreen screen;
    private final DMMobile midlet;
    private final ScreenManager navigator;

    AboutScreenListener(AboutScreen screen, DMMobile midlet, ScreenManager navigator) {
        this.screen = screen;
        this.midlet = midlet;
        this.navigator = navigator;
    }

    public void onClick(int id, Object item) {
        switch (id) {
            case 0:
                this.midlet.executeAction(DMMobile.UI_EXIT_ACTION, false);
                return;
            default:
                try {
                    // popScreen runs only if this call does not throw; otherwise the error is
                    // logged and the screen stays.
                    this.midlet.platformRequest("");
                    this.navigator.popScreen();
                    return;
                } catch (Exception e) {
                    Logger.error(new StringBuffer().append("[AboutScreen.acceptNotify()] Could not cancel platformRequest: ").append(e.toString()).toString());
                    return;
                }
        }
    }
}
