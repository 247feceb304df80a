/*
 * Base for application screens: each screen owns one ScreenCanvas, made in the constructor and
 * handed to AppContext when the screen is shown. The title and soft-key setters store the value,
 * pass it to the canvas and repaint. The layout queries combine the disabled flag, what the canvas
 * supports and the Theme bar heights to work out the area the content gets. Subclasses must
 * implement paintContent and may override the empty show, hide, key and pointer hooks. Background
 * and bar painting go through the current theme.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This is the base class for all the screens of this application. It takes care
 * of interaction between the application and the device's display.
 */
public abstract class BaseScreen implements MenuListener {
	private String leftLabel;
	private String rightLabel;
	private String title;
	private boolean disabled = false;
	private MenuList panel = null;
	private boolean fullScreen = false;
	/**
	 * Made in the constructor with this screen passed in; the title and soft-key setters push
	 * their values here before repainting.
	 */
	private final ScreenCanvas canvas;

	public void enterFullScreen() {
		fullScreen = true;
		refresh();
	}

	public void exitFullScreen() {
		fullScreen = false;
		refresh();
	}

	public MenuList getPanel() {
		return panel;
	}

	/**
	 * Makes this screen the list's listener; a null list throws a NullPointerException here, since
	 * setListener is called on it without a check.
	 */
	public void setPanel(MenuList list) {
		panel = list;
		panel.setListener(this);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	// ============================================================
	// Public methods
	// ============================================================

	public BaseScreen() {
		canvas = new ScreenCanvas(this);
	}

	public void show() {
		AppContext.showScreen(this, canvas);
	}

	public boolean isCurrent() {
		if (AppContext.getCurrentScreen() == this) {
			return true;
		}

		return false;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public boolean isDisabled() {
		return disabled;
	}

	// ============================================================
	// Title-related methods
	// ============================================================

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		canvas.setTitle(title);
		canvas.repaint();
	}

	/**
	 * A title is drawn only if the screen is enabled, a title is set and the canvas can show one;
	 * getContentHeight and repaintRegion both depend on this answer.
	 */
	public boolean isTitleShown() {
		if (disabled) {
			return false;
		}

		if (title != null && canvas.supportsTitle()) {
			return true;
		}

		return false;
	}

	/**
	 * Falls back to the class name when no title is set, so a screen always has a printable name.
	 */
	public String toString() {
		return title == null ? getClass().getName() : title;
	}

	// ============================================================
	// Button-related methods
	// ============================================================

	public void setSoftKeys(String left, String right) {
		leftLabel = left;
		rightLabel = right;
		canvas.setSoftKeyLabels(left, right);
		canvas.repaint();
	}

	public String getLeftLabel() {
		return leftLabel;
	}

	public String getRightLabel() {
		return rightLabel;
	}

	public boolean showsSoftKeys() {
		if (disabled) {
			return false;
		}

		// The bottom bar needs at least one label and a plain keypad; with both labels null it
		// takes no space.
		if ((leftLabel == null && rightLabel == null) || !canvas.isPlainKeypad()) {
			return false;
		}
		return true;
	}

	// ============================================================
	// Other Display-related methods
	// ============================================================

	public int getCanvasWidth() {
		return canvas.getWidth();
	}

	/**
	 * Starts from the full canvas height and subtracts each bar that is shown: a 320 pixel canvas
	 * with a 30 pixel top bar and a 40 pixel bottom bar, both visible, leaves 250 pixels.
	 */
	public int getContentHeight() {
		Theme theme = AppContext.getTheme();
		int height = getCanvasHeight();

		if (isTitleShown()) {
			height -= theme.getTopBarHeight();
		}

		if (showsSoftKeys()) {
			height -= theme.getBottomBarHeight();
		}
		return height;
	}

	public int getViewWidth() {
		return canvas.getWidth();
	}

	public int getCanvasHeight() {
		return canvas.getHeight();
	}

	// ============================================================
	// Event handlers
	// ============================================================

	protected void onLeftSoftKey() {
	}

	protected void onRightSoftKey() {
	}

	protected void onKeyPressed(int code) {
	}

	protected void onKeyReleased(int code) {
	}

	protected void onKeyRepeated(int code) {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	// ============================================================
	// Paint-related methods.
	// ============================================================

	public void refresh() {
		// The canvas is put into full-screen mode on every refresh, whatever the fullScreen flag
		// holds; in this class that flag is read only by isFullScreen.
		canvas.setFullScreenMode(true);
		canvas.repaint();
	}

	public void repaintRegion(int x, int y, int w, int h) {
		// Adjust y according to visibility of title.
		if (isTitleShown()) {
			y += AppContext.getTheme().getTopBarHeight();
		}
		canvas.repaint(x, y, w, h);
	}

	protected void paintChrome(Graphics g) {
		AppContext.getTheme().fillBackground(g);
	}

	/**
	 * Paints the content of the screen.
	 */
	protected abstract void paintContent(Graphics g);

	/**
	 * Paints the title of the screen.
	 */
	protected void paintLabel(Graphics g, String label, int w, int h) {
		AppContext.getTheme().drawTopBar(g, label, w, h);
	}

	/**
	 * Paints the left and right button of the screen.
	 */
	protected void paintLabels(Graphics g, String left, boolean leftfocus, String right,
						   boolean rightfocus, int width, int height) {
		AppContext.getTheme().drawBottomBar(g, left, leftfocus, right, rightfocus, width, height);
	}

	/**
	 * Each axis checks that the rectangle's far edge lies past the clip's start and the clip's far
	 * edge past the rectangle's start; a sum that wraps negative counts as reaching past. For x
	 * 10, width 20 and a clip at 0 with width 100: 30 > 0 and 100 > 10, so they intersect.
	 */
	public static boolean intersectsClip(Graphics g, int x, int y, int width, int height) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		return ((x + width < x || x + width > cx)
			&& (y + height < y || y + height > cy))
			&& (cx + cw < cx || cx + cw > x)
			&& (cy + ch < cy || cy + ch > y);
	}
}
