/*
 * Shows a recovery screen with a message, a three-way radio choice, and backup and send-log
 * options that start checked, with cancel and OK soft keys. OK clears the done flag and shows a
 * non-closable wait screen driven by a RecoveryListener, whose task callbacks the wait screen runs
 * on its worker thread. The static accessors give that listener the done flag, this screen, the
 * log writer, the send-log address and the downloads file path. Showing the screen again after
 * done is set runs the forced exit action.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

public class RecoveryScreen extends ItemList {

    /* Components. */
    HelpText messageBlock = new HelpText();

    RadioButton menu = new RadioButton();

    CheckListItem sendLogOption = new CheckListItem();

    CheckListItem backupOption = new CheckListItem();

    /** Self-reference for internally used event handlers. */
    private BaseScreen self = this;

    /**
     * Read and written only through the synchronized isDone and setDone methods.
     */
    private boolean done = false;

    public RecoveryScreen() {
        super();

        setTitle(LocalizationSupport.getMessage("window.recovery.title"));
        setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"),
                LocalizationSupport.getMessage("cmd.ok"));

        messageBlock.setText(LocalizationSupport
                .getMessage("window.recovery.message"));
        messageBlock.setHorizontalAlignment(Graphics.HCENTER);
        addItem(messageBlock);

        menu.addChoice(LocalizationSupport.getMessage("window.recovery.reset"));
        menu.addChoice(LocalizationSupport.getMessage("window.recovery.clear"));
        menu
                .addChoice(LocalizationSupport
                        .getMessage("window.recovery.nothing"));
        addItem(menu);

        addItem(new LineRenderer());

        backupOption.setText(LocalizationSupport
                .getMessage("window.recovery.backup"));
        backupOption.setChecked(true);
        addItem(backupOption);

        sendLogOption.setText(LocalizationSupport
                .getMessage("window.recovery.sendlog"));
        sendLogOption.setChecked(true);
        addItem(sendLogOption);

        // Focus starts on the radio choice rather than on the message block.
        selectItem(menu);
    }

    /**
     * The static setDone lets RecoveryListener write this flag, so both reads and writes are
     * synchronized on this screen.
     */
    private synchronized boolean isDone() {
        return this.done;
    }

    private synchronized void setDone(boolean value) {
        done = value;
    }

    /**
     * Returns null when the logger writes through any writer other than an RmsLogWriter, so
     * callers must check the result before use.
     */
    private RmsLogWriter getRmsLogWriter() {
        LogWriter target = Logger.getLogWriter();
        if (target instanceof RmsLogWriter) {
            return (RmsLogWriter) target;
        }
        return null;
    }

    private String getSendLogUrl() {

        String value;
        // If reading the option throws, a fixed local address is returned instead.
        try {
            value = ProgramOptions.getInstance().getDefaultString(
                    "debug.sendlogurl");
        } catch (Exception ex) {
            value = "http://localhost/";
        }
        return value;
    }

    private String getDownloadsFilePath() {
        // Appends the file name directly to the download directory path, and any failure yields
        // null rather than an exception.
        try {
            return new StringBuffer().append(
                    DownloadDirectory.getDirectoryPath())
                    .append("downloads.xml").toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /* Event callbacks. */

    /**
     * Initiates the recovery feedback screen.
     */
    private void startRecovery() {
        // The last argument makes the wait screen non-closable, so cancelling it interrupts its
        // worker and suppresses the success callback.
        new WaitScreen(LocalizationSupport
                .getMessage("window.recovering.title"), LocalizationSupport
                .getMessage("msg.wait.recovering"), null, LocalizationSupport
                .getMessage("cmd.cancel"), new RecoveryListener(this), false).show();
    }

    private void executeRecoveryAction() {
        DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
    }

    public void onShow() {
        super.onShow();
        // Once recovery has been marked done, showing the screen again runs the forced exit action.
        if (isDone()) {
            executeRecoveryAction();
        }

    }

    protected void onRightSoftKey() {
        setDone(false);
        startRecovery();
    }

    protected void onLeftSoftKey() {
        setDone(false);
        // With no screen manager or an empty stack there is nothing to pop, so the forced exit
        // action runs instead.
        if (DMMobile.getScreenManager() == null
                || DMMobile.getScreenManager().empty()) {
            DMMobile.getMidlet().executeAction(DMMobile.UI_FORCED_EXIT_ACTION, false);
            return;
        }
        DMMobile.getScreenManager().popScreen();
    }

    /* Accessors used by RecoveryListener. */

    static void setDone(RecoveryScreen screen, boolean value) {
        screen.setDone(value);
    }

    /**
     * Returns the stored self-reference so the listener can act on this screen as a BaseScreen.
     */
    static BaseScreen selfOf(RecoveryScreen screen) {
        return screen.self;
    }

    static RmsLogWriter logWriterOf(RecoveryScreen screen) {
        return screen.getRmsLogWriter();
    }

    static String sendLogUrlOf(RecoveryScreen screen) {
        return screen.getSendLogUrl();
    }

    static String downloadsFilePathOf(RecoveryScreen screen) {
        return screen.getDownloadsFilePath();
    }
}
