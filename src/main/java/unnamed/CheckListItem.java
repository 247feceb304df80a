package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A checkbox list item component.
 *
 * This class represents a list item with a checkbox and text label.
 * It can toggle between checked and unchecked states, and supports
 * both key and pointer events for state changes.
 */
public class CheckListItem extends BaseComponent
{
    private HelpText label = new HelpText();
    private boolean checked;

    /**
     * Checks if the item is checked.
     *
     * @return true if checked, false otherwise
     */
    public boolean isChecked()
    {
	return checked;
    }

    /**
     * Sets the text of the label.
     *
     * @param text The new text to display
     */
    public void setText(String text)
    {
	label.setText(text);
	// Clears cached sizes so the new text is measured on the next layout.
	reset(); // Reset cached values to ensure re-layout
    }

    /**
     * Sets the checked state of this item.
     *
     * @param checked The checked state to set
     */
    public void setChecked(boolean checked)
    {
	// Only stores the state. The component is repainted on its next paint.
	this.checked = checked;
    }

    /**
     * Handle activation by activating the label.
     */
    protected void onActivate()
    {
	label.setActive(true);
	super.onActivate();
    }

    /**
     * Called when the component is deactivated.
     *
     * Deactivates the label.
     */
    protected void onDeactivate()
    {
	label.setActive(false);
	super.onDeactivate();
    }

    /**
     * Paints this component on the screen.
     *
     * @param g Graphics context for rendering
     * @param theme Current theme settings
     * @param width Width allocated for the component
     * @param height Height allocated for the component
     * @param focused True if the component has focus
     */
    protected void paintContent(Graphics g, Theme theme, int width, int height, boolean focused)
    {
	int iconSize = getIconSize(theme);
	int frameY = (height - iconSize) / 2;

	// inset is the value returned by drawFrame. For example, iconSize 14 and inset 2 give boxSize
	// 10 and an 8×8 fill at offset 3.
	int inset = drawFrame(g, theme, 0, frameY, iconSize, iconSize, focused);

	if(checked) {
	    g.setColor(theme.getSelectionColor());
	    int boxSize = iconSize - inset * 2;
	    g.fillRect(inset + 1, frameY + inset + 1, boxSize - 2, boxSize - 2); // Draw box
	}

	// The label starts 1.5 icon widths in, leaving half an icon of gap. computePreferredSize uses
	// the same factor, so the two must change together.
	int labelX = (int) (iconSize * 1.5),
	    labelWidth = width - labelX;

	// Compute label dimensions
	int[] labelSize = label.getPreferredSize(theme, labelWidth, height);
	int labelHeight = labelSize[1];

	int labelY = (height - labelHeight) / 2;
	label.paintClipped(g, theme, getParent(), labelX, labelY, labelWidth, labelHeight, focused);
    }

    /**
     * Gets the calculated icon size.
     *
     * @param theme Current theme settings
     * @return Calculated icon size in pixels
     */
    private int getIconSize(Theme theme)
    {
	int fontHeight = theme.getTextFont().getHeight(); // Ensure icon fits within text height
	// 70% of the font height; a 20 px font gives a 14 px icon.
	return (int) (fontHeight * 0.7);
    }

    /**
     * Computes the preferred size of this component.
     *
     * @param theme Current theme settings
     * @param width Maximum allowed width for the component
     * @param height Maximum allowed height for the component
     * @return Preferred size as [width, height]
     */
    protected int[] computePreferredSize(Theme theme, int width, int height)
    {
	int iconSize = getIconSize(theme);
	int prefHeight = Math.max(iconSize, label.getPreferredSize(theme, width - (int) (iconSize * 1.5), height)[1]);

	// Adds 1 only to an odd height, so 15 becomes 16.
	prefHeight += prefHeight % 2; // Round up to an even number

	return new int[] { width, prefHeight };
    }

    /**
     * Determines if this component can receive focus.
     *
     * @return true if the component is focusable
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
	// Positive key codes and -8 toggle. Other negative codes only go to the superclass.
	if(keyCode > 0 || keyCode == -8) {
	    checked = !checked;
	    refresh();
	}
	super.onKeyPressed(keyCode);
    }

    /**
     * Handle pointer pressed event (e.g. stylus, pen or touchscreen).
     */
    public void onPointerPressed(int x, int y)
    {
		// Any tap toggles, wherever it lands on the item.
		checked = !checked;
		refresh();

		super.onPointerPressed(x, y);
    }
}
