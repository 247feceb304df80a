/*
 * Focusable push button that paints a gradient frame sized to its content, an optional square icon
 * and a one-line caption, and notifies each registered ChangeListener when activated. paintContent
 * measures the content, aligns and shrinks the frame, then passes x and width to paintFrame,
 * paintIcon and paintText in that order. Key code -8 or any pointer press fires the listeners, but
 * only while enabled is true; disabling also greys the caption.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionButton extends BaseComponent {
	private Vector listeners = new Vector();
	private String iconPath = null;
	private String text = null;
	private boolean enabled = true;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIconPath(String path) {
		iconPath = path;
	}

	public boolean isFocusable() {
		return true;
	}

	protected int[] computePreferredSize(final Theme theme, final int aWidth, final int aHeight) {
		// The height is 1.2 times the font height plus 2, raised to at least 23, then raised by
		// one when height minus baseline is odd, so that paintText can split that gap evenly.
		// Example: a font height of 16 gives 21, raised to 23; with baseline 12 the gap of 11 is
		// odd, so the result is 24.
		int h = (int) (theme.getTextFont().getHeight()*1.2) + 2;
		int minHeight = 23;
		h = h < minHeight ? minHeight : h;
		h += (h - theme.getTextFont().getBaselinePosition()) % 2;
		return new int[] {aWidth, h};
	}

	protected void paintContent(final Graphics g, final Theme theme, final int aWidth,
						 		final int aHeight, final boolean focus) {

		int width = aWidth, x = 0, y = 0;
		int contentWidth = 0;
		
		try {
			if (iconPath != null) {
				// The icon slot is a square of the full height plus a 4 px gap. The text part is
				// measured with the Graphics font, not the theme font, and the final 4 matches the
				// left offset added before painting.
				contentWidth += aHeight + 4;
			}

			if (text != null) {
				contentWidth += g.getFont().stringWidth(text) + 4;
			}

			contentWidth += 4;

			if (contentWidth < width) {
				// Alignment applies only when the content is narrower than the space. Centring
				// rounds the left offset up: width 100 and content 55 give 22 + 1 = 23. RIGHT
				// makes it flush right, and any other alignment keeps x at 0.
				if (getHorizontalAlignment() == Graphics.HCENTER)
					x = (width - contentWidth)/2
							   + (width - contentWidth)%2;
				else if (getHorizontalAlignment() == Graphics.RIGHT)
					x = width - contentWidth;

				width = contentWidth;
			}

			paintFrame(g, theme, x, y, width, aHeight, focus);
			x += 4;
			if (iconPath != null) {
				paintIcon(g, theme, x, y, aHeight, aHeight, focus);
				x += aHeight;
				width -= aHeight;
			}
			width -= 4;
			paintText(text, g, theme, x, y, width, aHeight, focus);
		} catch (Exception e) {
			Logger.error("[Button.paintComponent()] Error inside paint function: "
					  + e.toString());
		}
	}

	private void paintFrame(final Graphics g, final Theme theme, int x, int y,
								   int width, int height, final boolean focused) {
		int h, w;
		
		// The gradient is inset by one pixel and the frame is drawn one pixel outside it, so the
		// frame covers width - 2 by height - 2 starting at x, y.
		x += 1;
		y += 1;
		h = height - 4;
		w = width - 4;

		Theme.drawGradient(g, x, y, w - 1, h, true, 0x808080, 0xC0C0C0, 0.5);

		g.setColor(theme.getHighlightColor());
		drawFrame(g, theme, x - 1, y - 1, w + 2, h + 2, focused);
	}

	private void paintIcon(final Graphics g, final Theme theme, int x, int y,
									int width, final int height, final boolean sel) {
		Image icon = null;
		if (iconPath == null) return;
		try {
			// The image is loaded from iconPath on every paint and centred in a square of the
			// button's height. A load failure is only logged and leaves the slot empty.
			icon = Image.createImage(iconPath);
			g.drawImage(icon, x + height/2, y + height/2,
						Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
			Logger.error("[Button.paintIcon()] Could not load icon (" +
						 iconPath + "): " + e.toString());
		}
	}

	private void paintText(final String caption, final Graphics g,
						   final Theme theme, final int x, final int y,
						   final int width, final int height,
						   final boolean sel) {
		// The baseline sits y1 above the bottom, less 2. With height 23 and baseline 13, y1 is 5
		// and the baseline lands at y + 16.
		int y1 = (height - theme.getTextFont().getBaselinePosition())/2;
		
		if (text == null) return;

		final int oldColor = g.getColor();
		
		if (!enabled) {
			g.setColor(0xC0C0C0);
		}
		
		g.drawString(Formatter.fitToWidth(text, g.getFont(), width - 2), x,
					 y + height - y1 - 2,
					 Graphics.LEFT | Graphics.BASELINE);

		g.setColor(oldColor);
	}

	public void onKeyPressed(int keyCode) {
		super.onKeyPressed(keyCode);

		// Base key handling runs first even when disabled; only listener notification is
		// suppressed.
		if (!enabled) return;

		switch (keyCode) {
		case -8: // device-specific key code
			notifyListeners();
			break;
		}
	}

	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);

		if (!enabled) return;

		notifyListeners();
	}

	private void notifyListeners() {
		// Listeners run in the order they were added, on the caller's thread; a listener added
		// twice is notified twice.
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			((ChangeListener) e.nextElement()).stateChanged(this);
		}
	}

	public void addListener(ChangeListener l) {
		listeners.addElement(l);
	}
}
