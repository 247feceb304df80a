package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * TextField is used to retrieve text strings of arbitrary
 * length from user input.
 * 
 * The text shown in the TextField can be empty or set to some initial value.
 * Focused components show the current text and provide a means for the user to
 * modify the current value.
 * 
 * Access to the contents of the TextField is provided by the getText and
 * setText methods.
 * 
 * The properties of the (restricted) TextField include constraints on the input
 * characters accepted as well as the maximum size of the text.
 * 
 * In password mode the letters typed in by the user are hidden (eg *******)
 */
public class TextField extends BaseComponent {

	/**
	 * The label (can be null)
	 */
	private HelpText label;

	/**
	 * The current text string value
	 */
	private String text;

	/**
	 * The maximum number of characters allowed in this text item
	 */
	private int maxLength;

	/**
	 * The constraints flags for this text item
	 */
	private int flags;

	/**
	 * Initializes this object with the default maximum length and no flags.
	 */
	public TextField() {
		// Default limit of 128 characters, with no constraint flags set.
		maxLength = 128;
		flags = 0;
	}

	public String getLabel() {
		if (label == null) {
			return null;
		} else {
			return label.getText();
		}
	}

	/**
	 * Sets the text item label.
	 * 
	 * @param s the string value
	 */
	public void setLabel(String s) {
		if (s == null) {
			label = null;
		} else {
			if (label == null) {
				label = new HelpText();
			}
			label.setText(s);
		}
		reset();
	}

	/**
	 * Returns the value of the text string.
	 * 
	 * @return the current contents
	 */
	public String getText() {
		// Never returns null; unset or null text reads as "".
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * Sets the text and length values of this text item.
	 * 
	 * @param value contents of the text string value to set
	 */
	public void setText(String value) {
		text = value;
		reset();
	}

	/**
	 * Sets the restricted constraint of the text item
	 */
	public void setRestricted() {
		// UNEDITABLE is the restricted bit tested by isUnrestricted.
		setFlags(javax.microedition.lcdui.TextField.UNEDITABLE);
	}

	/**
	 * Clears the restricted constraint of the text item
	 */
	public void clearRestricted() {
		clearFlags(javax.microedition.lcdui.TextField.UNEDITABLE);
	}

	/**
	 * Clears the specified constraints flags of the text item.
	 * 
	 * @param mask the bits to clear (0 or 1)
	 */
	private void clearFlags(int mask) {
		// Keeping only the low 16 bits first drops the PASSWORD bit along with any other
		// high bit, so clearing restricted also turns password mode off.
		flags &= javax.microedition.lcdui.TextField.CONSTRAINT_MASK;
		flags &= ~(mask);
		reset();
	}

	/**
	 * Returns whether the text item is in the unrestricted mode.
	 * 
	 * @return <code>true</code> if the text item is OK with anything
	 */
	public boolean isUnrestricted() {
		return ((flags & javax.microedition.lcdui.TextField.UNEDITABLE) == 0);
	}

	/**
	 * Returns whether the text item is one of the numeric modes.
	 * 
	 * @return <code>true</code> if text item is a numeric mode
	 */
	public boolean isNumericMode() {
		// Either of the two lowest bits counts as numeric.
		return ((flags & 3) != 0);
	}

	/**
	 * Sets the value of the specified constraints flags of this text item.
	 * 
	 * @param mask the bits to set (0 or 1)
	 */
	private void setFlags(int mask) {
		// Same masking as clearFlags: setting restricted also clears the PASSWORD bit.
		flags &= javax.microedition.lcdui.TextField.CONSTRAINT_MASK;
		flags |= mask;
		reset();
	}

	/**
	 * Returns whether the text item is in password mode.
	 * 
	 * @return <code>true</code> if password mode is on
	 */
	public boolean isPassword() {
		return ((flags & javax.microedition.lcdui.TextField.PASSWORD) != 0);
	}

	/**
	 * Gets the maximum size (number of characters) value
	 * 
	 * @return maximum number of characters that can be exercised by this text
	 *         item
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Sets the maximum size (number of characters) value
	 * 
	 * @param max maximum number of UTF-16 code units that can be contained
	 *            within this text item
	 */
	public void setMaxLength(int max) {
		if (max <= 0) {
			throw new IllegalArgumentException(String.valueOf(max));
		}

		// getLength() is 0 for null text, so text is non-null whenever this truncates; e.g.
		// "abcdef" with max 4 becomes "abcd".
		if (max < getLength()) {
			text = text.substring(0, max);
			refresh();
		}

		// The limit is stored after truncation; a max of 0 or less was rejected above.
		maxLength = max;
	}

	/**
	 * Gets the size of the current contents of the text item in characters.
	 * 
	 * @return number of characters that are currently stored in this text item
	 */
	public int getLength() {
		int length = 0;
		if (text != null) {
			length = text.length();
		}
		return length;
	}

	protected void paintContent(Graphics graphics, Theme theme, int w, int h, boolean focused) {
		int yOffset = 0;

		// Draw the label
		if (label != null) {
			label.setHorizontalAlignment(getHorizontalAlignment());
			label.paintClipped(graphics, theme, getParent(), 0, 0, w, h, focused);

			// Shift (and shrink) the area
			yOffset = label.getHeight();
			h -= yOffset;
		}

		// Draw the frame
		int border = drawFrame(graphics, theme, 0, yOffset, w, h, focused);
		if (text != null) {

			String actualText = text;

			// Draw the text
			int padBothSides = border + 2;
			// The text sits border + 2 pixels in from each edge; e.g. border 1, w 100 and h 30
			// give a 94 by 24 clip.
			int clipX = padBothSides;
			int clipY = yOffset + padBothSides;
			int clipW = w - (2 * padBothSides);
			int clipH = h - (2 * padBothSides);

			int anchor = Graphics.TOP | Graphics.LEFT;

			// Restrict drawing to the text area
			graphics.clipRect(clipX, clipY, clipW, clipH);

			// Set the text color
			graphics.setColor(theme.getDarkColor());

			// Password mode shows one '*' per character, so the length is visible but not the
			// content.
			if (isPassword()) {
				// Return a string that consists of the correct number of *
				// characters
				int numBullets = text.length();
				StringBuffer buf = new StringBuffer(numBullets);

				for (int i = 0; i < numBullets; i++) {
					buf.append('*');
				}

				// Set the actual text
				actualText = buf.toString();
			} else {
				// Otherwise check if we should pretty print a phone number
				if (isNumericMode() && (actualText.length() == 10)) {

					// Exactly 10 characters in numeric mode are shown as a phone number:
					// "5551234567" becomes "(555) 123-4567"; other lengths are drawn as typed.
					StringBuffer buf = new StringBuffer(15);
					buf.append("(");
					buf.append(actualText.substring(0, 3));
					buf.append(") ");
					buf.append(actualText.substring(3, 6));
					buf.append("-");
					buf.append(actualText.substring(6, 10));

					// Set the actual text
					actualText = buf.toString();
				}
			}

			// Draw the text (completely)
			graphics.drawString(actualText, clipX, clipY, anchor);
		}
	}

	protected int[] computePreferredSize(Theme theme, int w, int h) {
		// Text font height plus 8 pixels, plus the label's height when there is one.
		int prefHeight = theme.getTextFont().getHeight() + 8;

		// Consider the label if we have one
		if (label != null) {
			prefHeight += label.computePreferredSize(theme, w, h)[1];
		}

		return new int[] { w, prefHeight };
	}

	protected void onActivate() {
		// Activate the label, if it exists
		if (label != null) {
			label.setActive(true);
		}		

		super.onActivate();
	}

	protected void onDeactivate() {
		// Deactivate the label
		if (label != null) {
			label.setActive(false);
		}		

		super.onDeactivate();
	}

	public boolean isFocusable() {
		return true;
	}

	public void onKeyPressed(int keyCode) {
		// Positive key codes and -8 open the editor; all other negative codes are ignored.
		if (keyCode > 0 || keyCode == -8) {
			// Open the text box editor
			openEditor();
		}
	}

	public void onPointerPressed(int x, int y) {
		openEditor();
	}

	/**
	 * The editor receives this field, the current screen, text, label, limit and flags, and
	 * replaces the current screen on the display.
	 */
	protected void openEditor() {
		// Cache the current form and item
		BaseScreen currForm = AppContext.getCurrentScreen();
		String currLabel = getLabel();
		String currText = getText();

		// Create a new CommandTextBox
		int maxLen = getMaxLength();
		CommandTextBox currEditor = new CommandTextBox(this, currForm, this, currLabel, currText, maxLen, flags);

		// Activate the text box editor
		Display display = AppContext.getDisplay();
		display.setCurrent(currEditor);
	}
}
