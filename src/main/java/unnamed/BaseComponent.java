package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all components (which may range from simple labels to dynamic
 * lists).
 *
 * Components are painted through their parent BaseScreen, which supplies the
 * position, size and theme used for drawing.
 */
public abstract class BaseComponent {

    /** The parent screen for this component, if any. */
    private BaseScreen parent;

    /** The component's X position within its parent. */
    private int x;

    /** The component's Y position within its parent. */
    private int y;

    /** The component's width within its parent. */
    private int width;

    /** The component's height within its parent. */
    private int height;

    /* Component properties. */

    /** This item's horizontal alignment. */
    private int alignment = Graphics.LEFT;

    /** Whether this item is active. */
    private boolean active;

    /**
     * Enables clipped painting of the item.
     *
     * @param g
     *            The graphics context.
     * @param theme
     *            The theme that will be used to display accessories during
     *            painting.
     * @param parent
     *            The parent screen for this component.
     * @param x
     *            The X position of the drawing target within the current
     *            context of 'g'.
     * @param y
     *            The Y position of the drawing target within the current
     *            context of 'g'.
     * @param w
     *            The width of the drawing target.
     * @param h
     *            The height of the drawing target.
     * @param selected
     *            Whether this menu item is selected (focused).
     */
    public final void paintClipped(Graphics g, Theme theme, BaseScreen parent,
            int x, int y, int w, int h, boolean selected) {

        // Check if this item is even active.
        if (!isActive()) {
            // An inactive component returns before the stored position and size are updated, so
            // getX() and getY() keep the last painted values.
            return;
        }

        // Set the target.
        this.parent = parent;
        // Recorded so that refresh() can later repaint only this component's region of the parent.
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;

        // Set clipped painting.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(clipX, clipY, clipW, clipH);
        // After this translation paintContent draws in local coordinates, with the component's
        // top-left corner at (0, 0).
        g.translate(x, y);
        g.clipRect(0, 0, w, h);

        // Back-up the original colors, fonts and other information.
        int originalColor = g.getColor();
        // Each component starts from the theme's dark colour, text font and a solid stroke,
        // whatever the previous component left behind.
        g.setColor(theme.getDarkColor());
        Font originalFont = g.getFont();
        g.setFont(theme.getTextFont());
        int originalStrokeStyle = g.getStrokeStyle();
        g.setStrokeStyle(Graphics.SOLID);

        // Paint the item contents.
        paintContent(g, theme, w, h, selected);

        // Restore the original state.
        g.translate(-x, -y);
        // This must follow the reverse translation, because clip coordinates are relative to the
        // current translation and the saved values were read before g.translate(x, y).
        g.setClip(clipX, clipY, clipW, clipH);
        // Colour, font and stroke are restored so that the caller and later components see the
        // same state they had before this call.
        g.setColor(originalColor);
        g.setFont(originalFont);
        g.setStrokeStyle(originalStrokeStyle);
    }

    /**
     * Paints the actual contents of this component.
     *
     * @param g
     *            The graphics context.
     * @param theme
     *            The theme that will be used to display accessories during
     *            painting.
     * @param w
     *            The width of the drawing target.
     * @param h
     *            The height of the drawing target.
     * @param selected
     *            Whether this menu item is selected (focused).
     */
    protected abstract void paintContent(Graphics g, Theme theme, int w, int h,
            boolean selected);

    /* State. */

    /**
     * Returns the component's preferred size (client area), taking into account
     * the selected theme. The array contains the width followed by height.
     *
     * @param theme
     *            The current theme.
     * @param maxWidth
     *            The maximum available width.
     * @param maxHeight
     *            The maximum available height.
     * @return The component's preferred size (client area).
     */
    public final int[] getPreferredSize(Theme theme, int maxWidth, int maxHeight) {
        // Enforces the contract on subclasses. A null or wrong-length result fails here with a
        // RuntimeException, not later when callers index size[0] and size[1].
        int[] size = computePreferredSize(theme, maxWidth, maxHeight);
        if (size == null || size.length != 2) {
            throw new RuntimeException(getClass().getName()
                    + ".getPreferredComponentSize must return an array of length 2");
        }
        return size;
    }

    /**
     * Returns the component's size.
     *
     * @param theme
     *            The current theme.
     * @param maxWidth
     *            The maximum available width.
     * @param maxHeight
     *            The maximum available height.
     * @return The component's preferred size (client area).
     */
    protected abstract int[] computePreferredSize(Theme theme, int maxWidth,
            int maxHeight);

    /* Focus. */
    /**
     * Returns a value indicating whether this component is focusable.
     *
     * @return
     *         <ul>
     *         <li><code>true</code> if this component is focusable by the user</li>
     *         <li><code>false</code> otherwise</li>
     *         </ul>
     */
    public boolean isFocusable() {
        // Components are not focusable unless a subclass overrides this.
        return false;
    }

    /* Layout. */

    /**
     * Returns the screen this item belongs to.
     *
     * @return The item's parent screen.
     */
    public BaseScreen getParent() {
        return parent;
    }

    /**
     * Returns the current X position of this item (if not active, the last
     * painted value is used).
     *
     * @return The item's X position.
     */
    public int getX() {
        // Only paintClipped sets this value, and reset() sets it back to 0.
        return x;
    }

    /**
     * Returns the current Y position of this item (if not active, the last
     * painted value is used).
     *
     * @return The item's Y position.
     */
    public int getY() {
        return y;
    }

    /**
     * Returns the current width of this item.
     *
     * @return The item's width.
     */
    public int getWidth() {
        // This is 0 until the component has been painted, and again after reset().
        return width;
    }

    /**
     * Returns the current height of this item.
     *
     * @return The item's height.
     */
    public int getHeight() {
        return height;
    }

    /* Horizontal alignment. */
    /**
     * Returns the item's horizontal alignment, relative to the parent
     * component.
     *
     * @return The horizontal alignment for this item.
     */
    public int getHorizontalAlignment() {
        return alignment;
    }

    /**
     * Updates the item's horizontal alignment.
     *
     * @param hAlign
     *            The horizontal alignment for this item.
     */
    public void setHorizontalAlignment(int hAlign) {
        // Any other value throws, so alignment always holds one of these three constants.
        if (hAlign != Graphics.LEFT && hAlign != Graphics.HCENTER
                && hAlign != Graphics.RIGHT) {
            throw new IllegalArgumentException(
                    "setHorizontalAlignment only takes Graphics.LEFT, "
                            + "HCENTER, or RIGHT");
        }
        this.alignment = hAlign;
    }

    /* Activation. */

    /**
     * Sets this menu item's activation state.
     *
     * @param activated
     *            Whether this menu item is active.
     */
    public void setActive(boolean activated) {
        // Callbacks fire only on an actual change, so calling setActive(true) twice runs
        // onActivate once. The flag is updated before the callback, so isActive() inside the
        // callback already returns the new state.
        if (active != activated) {
            active = activated;
            if (active) {
                onActivate();
            } else {
                onDeactivate();
            }
        }
    }

    /**
     * Returns a value indicating this menu item's activation state.
     *
     * @return Whether this menu item is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Event callback for when this item is activated.
     */
    protected void onActivate() {
    }

    /**
     * Event callback for when this item is deactivated.
     */
    protected void onDeactivate() {
    }

    /* Processing. */

    /**
     * Resets any information about the component's position and dimensions
     * and invalidates the layout of the parent list, if any.
     */
    protected void reset() {
        // Only an ItemList parent has its layout invalidated; any other parent is left as it is.
        if (parent != null && parent instanceof ItemList) {
            ((ItemList) parent).invalidateLayout();
        }
        // A zero height makes refresh() fall back to repainting the whole parent until the next
        // paint.
        height = 0;
        width = 0;
        y = 0;
        x = 0;
    }

    /**
     * This method causes the current component to be repainted.
     */
    public void refresh() {
        if (isActive() && parent != null) {
            // A height of 0 means the region is unknown, either not painted yet or reset, so the
            // whole parent is refreshed.
            if (height != 0) {
                parent.repaintRegion(x, y, width, height);
            } else {
                parent.refresh();
            }
        }
    }

    /**
     * This event callback is called by the application in response to key
     * presses targeted to this component.
     *
     * @param keyCode
     *            The key code for the key that was pressed.
     */

    public void onKeyPressed(int keyCode) {

    }

    /**
     * This event callback is called by the application in response to key
     * releases targeted to this component.
     *
     * @param keyCode
     *            The key code for the key that was released.
     */

    public void onKeyReleased(int keyCode) {

    }

    /**
     * This event callback is called by the application in response to repeated
     * key events targeted to this component.
     *
     * @param keyCode
     *            The key code for the key that was pressed.
     */
    public void onKeyRepeated(int keyCode) {

    }

    /**
     * This event callback is called by the application in response to a
     * tactile(pen) key event targeted to this component
     *
     * @param x
     *            The x position of the touch point.
     * @param y
     *            The y position of the touch point.
     */

    public void onPointerPressed(int x, int y) {

    }

    /**
     * This does nothing by default; subclasses override it to track drags.
     */
    public void onPointerDragged(int x, int y) {

    }

    /**
     * This does nothing by default; subclasses override it to react to releases.
     */
    public void onPointerReleased(int x, int y) {

    }

    /**
     * Draws a selection outline and an inner highlight rectangle and returns the margin for the
     * contents. Roundness is at most 5, so roundness / 2 is at most 2 and the result is always 2.
     * For example, h = 12 gives roundness 3 and a margin of 2.
     */
    protected static int drawFrame(Graphics g, Theme theme, int x, int y,
            int w, int h, boolean selected) {

        // Get the roundness level (a quarter of the height, at most 5).
        int roundness = Math.min(h / 4, 5);

        // Draw the outer rectangle according to the selection state.
        if (selected) {
            g.setColor(theme.getSelectionColor());
            // Using w - 1 and h - 1 keeps the outline within the w by h area.
            g.drawRoundRect(x, y, w - 1, h - 1, roundness, roundness);
        }

        // Draw the inner rectangle.
        g.setColor(theme.getHighlightColor());
        // Inset by one pixel on each side, so it spans x + 1 to x + w - 2.
        g.drawRect(x + 1, y + 1, w - 2 - 1, h - 2 - 1);

        // Relay the true margin value back so that it can be used by contents
        // of this item.
        return Math.max(2, roundness / 2);
    }
}
