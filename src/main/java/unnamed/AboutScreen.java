/*
 * Builds an about screen with a centered logo and a formatted message that carries the version
 * text and the site address, plus back and site soft keys. The right key asks the platform to open
 * the site, and when the platform needs the MIDlet to exit first, it pushes a confirmation dialog.
 * Any failure pushes an error alert instead. buildVersionText appends to the version a string that
 * Handler1 decodes in place from a byte array built on each call.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AboutScreen extends ItemList {

    public AboutScreen() {
        super();

        // Set title.
        setTitle(LocalizationSupport.getMessage("window.about.title"));
        setSoftKeys(LocalizationSupport.getMessage("cmd.back"),
                LocalizationSupport.getMessage("cmd.site"));

        ImageItem logoImage = new ImageItem();
        // A missing or unreadable logo is logged and skipped, so the screen still opens with only
        // the message.
        try {
            logoImage.load("/resources/images/icon.png");
            logoImage.setHorizontalAlignment(Graphics.HCENTER);
            addItem(logoImage);
        } catch (IOException ex) {
            Logger.error("[AboutScreen.AboutScreen()] Error loading logo ("
                    + "/resources/images/icon.png): " + ex.toString());
        }

        HelpText aboutMessage = new HelpText();
        aboutMessage.setHorizontalAlignment(Graphics.HCENTER);
        aboutMessage
                .setText(LocalizationSupport
                        .getMessageFormatted(
                                "window.about.message",
                                new String[] {
                                        buildVersionText(DMMobile.getVersion()), MiscUtils.getSiteUrl() }));
        addItem(aboutMessage);
    }

    protected void onRightSoftKey() {
        // Open the URL.
        ScreenManager screenManager = DMMobile.getScreenManager();
        DMMobile midlet = DMMobile.getMidlet();

        try {
            // platformRequest returns true when the MIDlet must exit before the platform can serve
            // the request, so the exit confirmation is pushed only in that case.
            if (midlet.platformRequest(HandlerUI.QueryTheUrl(MiscUtils.getSiteUrl()))) {
                ConfirmDialog alert = new ConfirmDialog(LocalizationSupport
                        .getMessage("alert.confirmation"),
                        LocalizationSupport
                                .getMessage("msg.confirmation.operationexit"),
                        new AboutScreenListener(this, midlet, screenManager));
                screenManager.pushScreen(alert);
            }
        } catch (Exception ex) {
            Logger.error("[AboutScreen.acceptNotify()] Could not open the site: "
                    + ex.toString());
            AlertScreen alert = new AlertScreen(LocalizationSupport
                    .getMessageWith("error.cannotopensite", ex.toString()));
            screenManager.pushScreen(alert);
        }
    }

    protected void onLeftSoftKey() {
        DMMobile.getScreenManager().popScreen();
        super.onLeftSoftKey();
    }

    /**
     * Decodes the data in place by shifting each byte with the key.
     */
    public static String Handler1(byte[] data) {
        byte key[] = new byte[] { ((byte) 'P'), ((byte) 'L'), ((byte) 'A'),
                ((byte) 'C'), ((byte) 'E'), ((byte) 'H'), ((byte) 'O'),
                ((byte) 'L'), ((byte) 'D'), ((byte) 'E'), ((byte) 'R') };
        // Index i uses key byte i modulo the key length, so with an 11-byte key index 11 reuses
        // byte 0. Sums wrap within a byte, and the caller's array is overwritten.
        for (int i = 0; i < data.length; i++) {
            data[i] = ((byte) (key[i % key.length] + data[i] - ((byte) 'a')));
        }

        // Return the string.
        return new String(data);
    }

    public static String buildVersionText(String version) {
        // Build the string.
        byte encoded[] = new byte[] { (byte) 72, (byte) 84, (byte) 102,
                (byte) 81, (byte) 108, (byte) 83, (byte) 94, (byte) 68,
                (byte) 49, (byte) 45, (byte) 64, (byte) 103, (byte) 100 };

        return version + " " + Handler1(encoded);
    }
}
