package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses the {@link javax.microedition.lcdui.Canvas} class, and acts as the device's native UI.
 */
final class ScreenCanvas extends Canvas implements CommandListener {
	private static boolean isBlackBerry;
	private static boolean isJ9;
	private static boolean isIntentDevice;

	private final BaseScreen screen;

	private Timer keyTimer = null;
	private boolean leftHeld;
	private boolean rightHeld;
	private Command leftCommand;
	private Command rightCommand;

	static {
		// Lowercased so the "intent" match ignores case.
		final String platform = System.getProperty("microedition.platform").toLowerCase();

		try {
			// Detection is by class presence; any Throwable, including linkage errors, counts as
			// absent.
			Class.forName("net.rim.device.api.ui.UiApplication");

			ScreenCanvas.isBlackBerry = true;
		} catch (final Throwable e) {
			ScreenCanvas.isBlackBerry = false;
		}

		try {
			Class.forName("java.lang.J9VMInternals");

			ScreenCanvas.isJ9 = true;
		} catch (final Throwable e) {
			ScreenCanvas.isJ9 = false;
		}

		if (platform.indexOf("intent") > -1)
			ScreenCanvas.isIntentDevice = true;
		else
			ScreenCanvas.isIntentDevice = false;
	}

	/**
	 * Creates a new instance of the {@code ScreenCanvas} class which delegates all painting and event responding to the
	 * provided screen instance.
	 * @param screen a {@link BaseScreen} instance.
	 */
	public ScreenCanvas(final BaseScreen screen) {
		this.screen = screen;

		// Full screen mode lets the screens draw their own title and soft key bars.
		this.setFullScreenMode(true);
		this.setCommandListener(this);
	}

	/**
	 * Stops the key repeat timer, if one is running.
	 */
	private synchronized void cancelKeyTimer() {
		if (this.keyTimer != null) {
			this.keyTimer.cancel();
			this.keyTimer = null;
		}
	}

	/**
	 * Handles all key pressed events by forwarding key codes to the screen and providing a "held" state to the UI.
	 * @param keyCode an integer representing the native key-code.
	 */
	protected void keyPressed(int keyCode) {
		keyCode = this.translateKey(keyCode);
		// At most one repeat timer exists; a new press cancels the previous one.
		this.cancelKeyTimer();

		this.screen.onKeyPressed(keyCode);

		// -21 is the left soft key; -22 is the right one.
		if (keyCode == -21) {
			if (this.screen.showsSoftKeys()) {
				this.leftHeld = true;
				// Flushed so the held label is drawn before the action runs.
				this.repaintBar(true);
			}

			this.screen.onLeftSoftKey();
		} else if (keyCode == -22) {
			if (this.screen.showsSoftKeys()) {
				this.rightHeld = true;
				this.repaintBar(true);
			}

			this.screen.onRightSoftKey();
		}

		synchronized (this) {
			this.keyTimer = new Timer();
			// Repeats start after 1000 ms and then fire every 200 ms until release or hide.
			this.keyTimer.schedule(new ProgressTask(this, keyCode), 1000L, 200L);
		}
	}

	/**
	 * Handles all key-release events by forwarding them to the screen and clearing the soft-key's "held" state.
	 * @param keyCode an integer representing the native key-code.
	 */
	protected void keyReleased(int keyCode) {
		// Cancelled first so no repeat fires after the key is up.
		this.cancelKeyTimer();
		keyCode = this.translateKey(keyCode);

		this.screen.onKeyReleased(keyCode);

		if (this.screen.showsSoftKeys()) {
			if (keyCode == -21) {
				this.leftHeld = false;
				this.repaintBar(false);
			} else if (keyCode == -22) {
				this.rightHeld = false;
				this.repaintBar(false);
			}
		}
	}

	/**
	 * Maps native key codes to the codes used by the screens: -21 for the left soft key, -22 for the right one,
	 * negated game actions for the others.
	 */
	private int translateKey(final int keyCode) {
		// Codes above 6 skip the game action lookup and pass through unchanged.
		if (ScreenCanvas.isIntentDevice && keyCode == 13)
			return -8;
		else if (keyCode > 6)
			return keyCode;

		try {
			final int gameAction = this.getGameAction(keyCode);

			// Game actions are negated, e.g. Canvas.UP (1) becomes -1; a key code the canvas
			// rejects is returned as is.
			if (gameAction != 0)
				return gameAction * -1;
		} catch (final Exception e) {
			return keyCode;
		}

		// Only keys with no game action reach here; -6 and -1 map to the left soft key, -7 and -4
		// to the right one.
		if (keyCode == -6 || keyCode == -21 || keyCode == -1)
			return -21;
		else if (keyCode == -7 || keyCode == -22 || keyCode == -4)
			return -22;
		else
			return keyCode;
	}

	/**
	 * Forwards all pointer-pressed events to the screen.
	 * @param x an integer representing the X offset of the pointer relative to the canvas' top-left corner
	 * @param y an integer representing the Y offset of the pointer relative to the canvas' top-left corner
	 */
	protected void pointerPressed(final int x, final int y) {
		final Theme theme = AppContext.getTheme();
		boolean consumed = false;

		if (this.screen.showsSoftKeys()) {
			final int bottomHeight = theme.getBottomBarHeight();

			// A tap in the bottom bar acts as the soft key for its half of the screen.
			if (y > super.getHeight() - bottomHeight) {
				if (x < super.getWidth() / 2)
					this.screen.onLeftSoftKey();
				else
					this.screen.onRightSoftKey();

				consumed = true;
			}
		}

		final boolean hasTitle = this.screen.isTitleShown();

		// Taps on the title bar are consumed without reaching the screen.
		if (!consumed && hasTitle && y < theme.getTopBarHeight())
			consumed = true;

		if (!consumed)
			this.screen.onPointerPressed(x, hasTitle ? y - theme.getTopBarHeight() : y);

		super.pointerPressed(x, y);
	}

	/**
	 * Forwards all pointer-dragged events to the screen.
	 * @param x an integer representing the X offset of the pointer relative to the canvas' top-left corner.
	 * @param y an integer representing the Y offset of the pointer relative to the canvas' top-left corner.
	 */
	protected void pointerDragged(final int x, final int y) {
		// Drags and releases are always forwarded, even over the bars.
		this.screen.onPointerDragged(x, this.screen.isTitleShown() ? y - AppContext.getTheme().getTopBarHeight() : y);
		super.pointerDragged(x, y);
	}

	/**
	 * Forwards all pointer-released events to the screen.
	 * @param x an integer representing the X offset of the pointer relative to the canvas' top-left corner.
	 * @param y an integer representing the Y offset of the pointer relative to the canvas' top-left corner.
	 */
	protected void pointerReleased(final int x, final int y) {
		this.screen.onPointerReleased(x, this.screen.isTitleShown() ? y - AppContext.getTheme().getTopBarHeight() : y);
		super.pointerReleased(x, y);
	}

	/**
	 * Issues an override call to the parent {@link Canvas} title method, and ignores it when the screen is custom
	 * drawing its own UI controls.
	 * @param title the title to be displayed by the canvas.
	 */
	public void setTitle(final String title) {
		// The native title is set only where the platform shows its own, on J9 and intent devices.
		if (!this.supportsTitle())
			super.setTitle(title);
	}

	/**
	 * Sets the left and right soft key labels as long as the device supports the feature.
	 * @param left the label which is to be drawn on the left soft key
	 * @param right the label which is to be drawn on the right soft key
	 */
	public void setSoftKeyLabels(final String left, final String right) {
		// With a plain keypad no commands are added; soft keys arrive through keyPressed.
		if (!this.isPlainKeypad()) {
			if (this.leftCommand != null) {
				this.removeCommand(this.leftCommand);

				this.leftCommand = null;
			}

			if (this.rightCommand != null) {
				this.removeCommand(this.rightCommand);

				this.rightCommand = null;
			}

			if (left != null) {
				int leftPriority;

				// BlackBerry gets the reverse priorities of other platforms.
				if (ScreenCanvas.isBlackBerry)
					leftPriority = 2;
				else
					leftPriority = 1;

				this.leftCommand = new Command(left, Command.CANCEL, leftPriority);

				this.addCommand(this.leftCommand);
			}

			if (right != null) {
				int rightPriority;

				if (ScreenCanvas.isBlackBerry)
					rightPriority = 1;
				else
					rightPriority = 2;

				this.rightCommand = new Command(right, Command.OK, rightPriority);

				this.addCommand(this.rightCommand);

				// On J9 and intent devices, an empty-labelled left command is added when only the
				// right label is set.
				if ((ScreenCanvas.isJ9 || ScreenCanvas.isIntentDevice) && (left == null)) {
					this.leftCommand = new Command("", Command.CANCEL, 1);
					this.addCommand(this.leftCommand);
				}
			}
		}
	}

	/**
	 * Handles all command execution events which are fired by the UI
	 * @param command the command that was executed
	 * @param displayable the Displayable upon which the command was executed
	 */
	public void commandAction(final Command command, final Displayable displayable) {
		// A command acts as a press and release of the matching soft key, so it takes the same
		// path, and the release cancels the timer the press started.
		if (this.leftCommand != null && command == this.leftCommand) {
			this.keyPressed(-21);
			this.keyReleased(-21);
		}

		if (this.rightCommand != null && command == this.rightCommand) {
			this.keyPressed(-22);
			this.keyReleased(-22);
		}
	}

	/**
	 * There are platform limitations which make it impossible to provide the application UI control over the soft key
	 * bar area, in which case the OS may provide its own soft key area.
	 * @return true if the current platform does not have a native soft keypad.
	 */
	public boolean isPlainKeypad() {
		return !ScreenCanvas.isBlackBerry && !ScreenCanvas.isJ9 && !ScreenCanvas.isIntentDevice;
	}

	/**
	 * There are some cases in which the OS may provide its own title bar if the window has input focus. This makes it
	 * impossible for the UI to hide it completely, in which case app draws its own title.
	 * @return whether the current platform doesn't have a native title bar.
	 */
	public boolean supportsTitle() {
		return !ScreenCanvas.isJ9 && !ScreenCanvas.isIntentDevice;
	}

	protected void hideNotify() {
		// Hiding stops repeats and clears held flags so no label stays highlighted.
		this.cancelKeyTimer();

		this.rightHeld = false;
		this.leftHeld = false;

		super.hideNotify();
	}

	private void repaintBar(final boolean flush) {
		final int bottomHeight = AppContext.getTheme().getBottomBarHeight();

		// Only the bottom bar region is invalidated.
		this.repaint(0, this.getHeight() - bottomHeight, this.getWidth(), bottomHeight);

		if (flush)
			this.serviceRepaints();
	}

	/**
	 * Handles the paint event by calling associate methods on the nested screen instance.
	 * @param g a {@link Graphics} object, which is provided by the Canvas.
	 */
	protected void paint(final Graphics g) {
		try {
			final Theme theme = AppContext.getTheme();
			final int width = this.getWidth();
			int height = this.getHeight();
			int barHeight = 0;
			int bottomHeight = 0;
			String title = null;
			String leftLabel = null;
			String rightLabel = null;

			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();

			// A disabled screen gets no bars, no translation and the whole canvas for its content.
			if (!this.screen.isDisabled()) {
				title = this.screen.getTitle();

				if (this.screen.isTitleShown())
					barHeight += theme.getTopBarHeight();

				if (this.screen.showsSoftKeys()) {
					leftLabel = this.screen.getLeftLabel();
					rightLabel = this.screen.getRightLabel();

					// Null labels are drawn as empty strings.
					if (leftLabel == null)
						leftLabel = "";

					if (rightLabel == null)
						rightLabel = "";

					bottomHeight += theme.getBottomBarHeight();
				}

				// Content height after both bars; e.g. 320 - 16 - 16 = 288.
				height = height - barHeight - bottomHeight;

				// Content coordinates start at y=0 directly below the title bar.
				g.translate(0, barHeight);
				g.clipRect(0, 0, width, height);
			}

			// Content is painted only when BaseScreen.intersectsClip returns true for the content
			// area.
			if (BaseScreen.intersectsClip(g, 0, 0, width, height)) {
				this.screen.paintChrome(g);
				g.setFont(theme.getTextFont());
				g.setColor(theme.getDarkColor());
				this.screen.paintContent(g);
			}

			// Undo the translation and restore the original clip before drawing the bars.
			g.translate(0, -barHeight);
			g.setClip(clipX, clipY, clipW, clipH);

			if (barHeight > 0 && BaseScreen.intersectsClip(g, 0, 0, width, barHeight)) { // Paint the top toolbar using the default theme
				g.clipRect(0, 0, width, barHeight);

				this.screen.paintLabel(g, title, width, barHeight);
				g.setClip(clipX, clipY, clipW, clipH);
			}

			if (bottomHeight > 0) {
				final int y = this.getHeight() - bottomHeight;

				if (BaseScreen.intersectsClip(g, 0, y, width, bottomHeight)) { // Paint the bottom toolbar using the default theme
					g.translate(0, y);
					g.clipRect(0, 0, width, bottomHeight);
					// The bar background is filled before the screen draws its labels over it.
					g.setColor(theme.getFillColor());
					g.fillRect(0, 0, width, bottomHeight);
					this.screen.paintLabels(g, leftLabel, this.leftHeld, rightLabel, this.rightHeld, width, bottomHeight);
					g.translate(0, -y);
					g.setClip(clipX, clipY, clipW, clipH);
				}
			}
		} catch (final Throwable t) {
			// Any Throwable is logged so a failing screen cannot break the paint cycle.
			AppLog.error("Unhandled exception in paint for " + this.screen, t);
		}
	}

	/**
	 * Returns the screen the canvas paints, for the key repeat task.
	 */
	static BaseScreen getScreen(final ScreenCanvas canvas) {
		return canvas.screen;
	}
}
