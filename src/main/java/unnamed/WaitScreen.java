package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a FeedbackListener task on its own thread while showing a message, an optional logo and a
 * spinner.
 */
public class WaitScreen extends ItemList implements Runnable {
    /* Components. */
    private HelpText messageBlock;

    private ImageItem logoImage;

    private String logoPath = null;

    private Spinner spinner;

    /* State. */
    private boolean failed = false;

    private Exception error = null;

    /**
     * Written inside a synchronized block by the worker thread, so other threads see the final
     * state.
     */
    private volatile boolean finished = false;

    private FeedbackListener task = null;

    private String buttonText;

    private boolean closable = false;

    private Thread worker = null;

    private boolean cancelled = false;

    /**
     * Creates a new wait screen.
     *
     * @param title
     *            The title of the screen.
     * @param message
     *            The message to display.
     * @param logoImagePath
     *            The path to the image to display.
     * @param buttonText
     *            The text to display on the cancel button.
     * @param task
     *            A feedback listener to receive events regarding the status of
     *            this task.
     * @param closable
     *            If false, cancelling the screen interrupts the worker thread
     *            and suppresses the success notification.
     */
    public WaitScreen(String title, String message, String logoImagePath,
            String buttonText, FeedbackListener task, boolean closable) {

        super();

        // Initialize the message block.
        this.messageBlock = new HelpText();

        // Initialize the logo image.
        this.logoImage = new ImageItem();

        // Set the properties.
        setTitle(title);
        setMessage(message);
        this.task = task;
        this.buttonText = buttonText;
        this.closable = closable;

        // Create the logo image.
        this.logoPath = logoImagePath;
        if (this.logoPath != null) {
            try {
                logoImage.load(this.logoPath);
                logoImage.setHorizontalAlignment(Graphics.HCENTER);
                addItem(logoImage);
            } catch (IOException ex) {
                Logger.error("[WaitScreen.WaitScreen()] Error loading image ("
                        + this.logoPath + "): " + ex.toString());
            }
        }

        // Create the message block.
        messageBlock.setHorizontalAlignment(Graphics.HCENTER);
        addItem(messageBlock);

        // Create the spinner.
        spinner = new Spinner();
        spinner.setHorizontalAlignment(Graphics.HCENTER);
        addItem(spinner);

        // Cancel button.
        setSoftKeys(buttonText, null);
    }

    public void setMessage(String text) {

        messageBlock.setText(text);
    }

    /* Event handlers. */
    public void onShow() {

        // The task runs once, on the first show; showing the screen again after a dialog starts no
        // second worker and keeps an earlier cancel.
        if (task != null && worker == null) {
            setCancelled(false);
            worker = new Thread(this);
            worker.start();
        }
        super.onShow();
    }

    /**
     * When the screen is not closable, the cancel flag is set and the worker interrupted; the
     * task's onCancel is called in either case. Without a task the screen only pops itself.
     */
    protected void onLeftSoftKey() {
        if (!closable) {
            setCancelled(true);
        }
        if (task != null) {
            if (!closable) {
                worker.interrupt();
            }
            task.onCancel();
        } else {
            DMMobile.getScreenManager().popScreen();
        }
        super.onLeftSoftKey();

    }

    public void run() {

        try {
            // Run the task.
            task.execute();

            // No exceptions so far, notify the task.
            if (!isCancelled()) {
                // Success is reported only if not cancelled; onFailure below is called even after
                // a cancel.
                task.onSuccess();
            }
        } catch (Exception ex) {
            // There was an exception, notify the task.
            failed = true;
            error = ex;
            task.onFailure(ex);
        } finally {
            // Mark ourselves as complete.
            synchronized (this) {
                finished = true;
            }
        }
    }

    /**
     * Synchronized because the UI thread writes the flag and the worker thread reads it.
     */
    private synchronized boolean isCancelled() {
        return this.cancelled;
    }

    private synchronized void setCancelled(boolean value) {
        cancelled = value;
    }
}
