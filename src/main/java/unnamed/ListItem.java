package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item with an icon on the left and title on the right.
 * The subtitle is displayed on the middle along the height.
 *
 * This component is typically used in lists where each item needs
 * to display both text and an icon.
 */
public abstract class ListItem extends BaseComponent
{
    private String title = null;
    private String subtitle = null;
    private String iconId = null;

	/**
	 * Never null: the constructor rejects a null value.
	 */
	public Object getValue()
	{
		return value;
	}
	private Object value = null;

    /**
     * Constructs a new ListItem with specified properties.
     *
     * @param title Title to display
     * @param subtitle Subtitle to display
     * @param iconId Icon ID for the item
     * @param value Associated value for this item
     */
    public ListItem(String title, String subtitle, String iconId, Object value)
    {
		// Only value is mandatory. A null title, subtitle or iconId is allowed.
		if(value == null) {
			throw new NullPointerException("[ListItem.ListItem()] Null pointer");
		}

		this.title = title;
		this.subtitle = subtitle;
		this.iconId = iconId;
		this.value = value;
    }


	/**
     * Returns the preferred color of text depending on selection
     * state.
     */
	protected int getTextColor(Theme theme, boolean selected)
	{
		return (selected) ? theme.getBackgroundColor() : theme.getDarkColor();
	}

    /**
     * Returns the preferred color of the background depending on
     * selection state.
     */
	protected int getBackgroundColor(Theme theme, boolean selected)
	{
		return (selected) ? theme.getSelectionColor() : theme.getBackgroundColor();
	}

    /**
     * Paints the background in its natural location.
     */
	private void fillBackground(Graphics g, Theme theme, int width, int height, boolean selected)
	{
		g.setColor(getBackgroundColor(theme, selected));
		// The whole item is filled from the origin.
		g.fillRect(0, 0, width, height);
	}

    /**
     * Paints the icon in its natural location.
     */
	private void drawIcon(Graphics g, Theme theme, int x, int y, int width, int height, boolean selected)
	{
		Image iconImage = null;

		if(iconId != null) {
			iconImage = IconCache.getInstance().getIcon(iconId);
		}
		else {
			// A null iconId shows the "unknown" icon.
			iconImage = IconCache.getInstance().getIcon("unknown");
		}

		// With no cached icon nothing is drawn, but the text still starts after a height-sized
		// square.
		if(iconImage == null) {System.out.println("IconID: " + iconId); return;}

		// Draw the icon - height is the size of the item
		g.drawImage(iconImage, x + height / 2, y + (height / 2), Graphics.VCENTER | Graphics.HCENTER);
	}

    /**
     * Paints this item in the following format: Icon | Title |
     * Subtitle
     *
     * @param g Graphics context for rendering
     * @param theme Current theme settings
     * @param width Width allocated for the item
     * @param height Height allocated for the item
     * @param selected True if the item is selected
     */
	protected void paintContent(Graphics g, Theme theme, int width, int height, boolean selected)
	{
		int x = 0, y = 0;

		try {
			fillBackground(g, theme, width, height, selected);

			// The icon occupies a height × height square at the left edge.
			drawIcon(g, theme, x, y, height, height, selected);

			x += height; // Offset x by the icon's width.
			width -= height; // Remove icon width.

			// Right context
			int allocatedWidth = drawRightText(subtitle, g, theme, getWidth(), y, 0, height, selected);

			x += 4; // Left margin
			// Example: width 176 and height 24 leave 152 after the icon. A 40 px subtitle takes
			// 44, leaving 108, and the 8 px margins leave 100 for the title.
			width -= allocatedWidth;
			width -= 8; // Margins

			int prevColor = g.getColor();
			// Draw the title
			drawText(Formatter.fitToWidth(title, g.getFont(), width), g, theme, x, y, width, height, selected);

			g.setColor(prevColor);

		} catch (Exception e) {
			Logger.error("[ListItem.paintComponent()] Error in paint function: " + e.toString());
		}
	}

    /**
     * Draws text on the right side of the screen.
     */
	private int drawRightText(String content, Graphics g, Theme theme, int x, int y, int width, int height, boolean selected)
	{
		if(content == null) return 0;

		// Get the amount of pixels the text will need
		int stringWidth = theme.getTextFont().stringWidth(content);

		// Right-aligned, ending 4 px left of x. A null subtitle takes no width.
		drawText(content, g, theme, x - 4 - stringWidth, y, stringWidth, height, selected);

		// Return the allocated width (margin + text)
		return stringWidth + 4;
	}

    /**
     * Draws text vertically centered in the specified location.
     */
	protected void drawText(String title, Graphics g, Theme theme, int x, int y, int width, int height, boolean selected)
	{
		// Half of the space left around the baseline
		int offset = (height - theme.getTextFont().getBaselinePosition()) / 2;

		int prevColor = g.getColor();

		// A null title draws nothing and leaves the color unchanged.
		if(title == null) return;

		g.setColor(getTextColor(theme, selected));

		// Anchor to the baseline at the left edge
		g.drawString(title, x, y + height - offset - 2, Graphics.BASELINE | Graphics.LEFT);
		g.setColor(prevColor);
	}

    /**
     * Computes the preferred size of this component.
     */
	protected int[] computePreferredSize(Theme theme, int width, int height)
	{
		// 1.2 font heights plus 2, but at least 23. A 16 px font gives 21.2, truncated to 21, then
		// raised to 23.
		int preferredHeight = (int) ((theme.getTextFont().getHeight() * 1.2) + 2);
		int minPref = 23; // Minimum height for a ListItem

		preferredHeight = (preferredHeight < minPref) ? minPref : preferredHeight;

		// Makes the height minus the baseline even, so the offset in drawText divides exactly.
		// Height 23 with baseline 14 leaves 9, so the height becomes 24.
		preferredHeight += (preferredHeight - theme.getTextFont().getBaselinePosition()) % 2;

		return new int[] { width, preferredHeight };
	}

    /**
     * Determines if this component can receive focus.
     */
	public boolean isFocusable()
	{
		return true;
	}

    /**
     * Handles key press events for this component.
     *
     * @param keyCode The key code that was pressed
     */
	public void onKeyPressed(int keyCode)
	{
		// Only -8 activates from the keypad. Every code is still passed to the superclass.
		if(keyCode == -8) {
			activate();
		}
		super.onKeyPressed(keyCode);
	}

    /**
     * Activation of the item
     */
	public abstract void activate();

	public void onPointerPressed(int x, int y)
	{
		// Any tap activates, wherever it lands.
		activate();

		super.onPointerPressed(x, y);
	}
}
