/*
 * Paints a focusable menu row holding its label and, for submenus, a triangle arrow, and runs its
 * target when chosen. Sizing and painting share one layout: 3-pixel gaps on the left, between text
 * and arrow, and on the right, with the arrow width always reserved. Key code -8 or any pointer
 * press selects the row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu row backed either by a MenuEntry or by a screen; exactly one of entry and screen is
 * non-null. A submenu row draws an arrow on the right.
 */
public class ChoiceItem extends BaseComponent {
	private final MenuEntry entry;

	private final BaseScreen screen;

	private String label;

	private final HelpText labelText = new HelpText();

	private boolean hasSubmenu = false;

	public ChoiceItem(MenuEntry entry) {
		if (entry == null) {
			throw new IllegalArgumentException("choice cannot be null");
		}
		else if (entry.getLabel() == null) {
			throw new IllegalArgumentException("choice text cannot be null");
		}

		this.entry = entry;
		this.screen = null;
	}

	public ChoiceItem(BaseScreen screen) {
		if (screen == null) {
			throw new IllegalArgumentException("choice cannot be null");
		}

		this.entry = null;
		this.screen = screen;
	}

	public ChoiceItem(MenuScreen screen, boolean hasSubmenu) {
		this(screen);

		this.hasSubmenu = hasSubmenu;
	}

	/**
	 * Computed on each call from the entry label or, for screen rows, the screen title; a null
	 * result becomes an empty string, so sizing and painting get a non-null label.
	 */
	public String getLabel() {
		if (label != null) {
			return label;
		}

		String label;

		if (entry != null) {
			label = entry.getLabel();
		}
		else {
			label = screen.getTitle();
		}

		if (label == null) {
			label = "";
		}

		return label;
	}

	public void select() {
		if (entry != null) {
			entry.execute();
		}
		else {
			screen.show();
		}
	}

	protected void onActivate() {
		labelText.setActive(true);
		super.onActivate();
	}

	protected void onDeactivate() {
		labelText.setActive(false);
		super.onDeactivate();
	}

	protected void paintContent(Graphics gc, Theme theme, int width, int height, boolean focused) {
		// Paint the background
		gc.setColor(focused ? theme.getSelectionColor() : theme.getBackgroundColor());
		gc.fillRect(0, 0, width, height);

		int arrowSize[] = computeArrowSize(theme, width, height);
		// Three 3-pixel gaps and the arrow width come off the row width; e.g. width 100 with a
		// 5-pixel arrow leaves 86 for text, whether or not an arrow is drawn.
		int textWidth = width - (3 * 3) - arrowSize[0];
		int textSize[] = computeTextSize(theme, textWidth, height);
		int tHeight = textSize[1];

		paintText(gc, theme, 3, (height - tHeight) / 2, textWidth, tHeight, focused);

		if (hasSubmenu) {
			int h = arrowSize[1];
			// Keeps the height odd so the tip at y + h/2 + 1 falls near the middle; e.g. h = 11
			// puts the corners at y and y + 11 and the tip at y + 6.
			if (((h % 2) == 0)) {
				h--;
			}

			int w = arrowSize[0];
			int x = width - 3 - w;
			int y = (height - h) / 2;


			gc.setColor(focused ? theme.getLightColor() : theme.getDarkColor());
			gc.fillTriangle(x, y, x, y + h, x + w, y + (h / 2) + 1);
		}
	}

	protected void  paintText(Graphics gc, Theme theme, int x, int y, int width, int height, boolean focused) {
		labelText.setColor(focused ? theme.getBackgroundColor() : theme.getDarkColor());

		labelText.paintClipped(gc, theme, getParent(), x, y, width, height, focused);
	}	

	protected int[] computePreferredSize(Theme theme, int availableWidth, int availableHeight) {
		int arrowSize[] = computeArrowSize(theme, availableWidth, availableHeight);
		int aHeight = arrowSize[1];
		int textWidth = availableWidth - (3 * 3) - arrowSize[0];
		int textSize[] = computeTextSize(theme, textWidth, availableHeight);
		int tHeight = textSize[1];

		// The row is as tall as the taller of text and arrow plus 3 pixels above and below, and it
		// always takes the full width offered.
		int h = Math.max(tHeight, aHeight) + (3 * 2);

		return new int[] { availableWidth, h };
	}

	protected int[] computeTextSize(Theme theme, int availableWidth, int availableHeight) {
		// The label is set again on every measure, so a changed entry label or screen title is
		// picked up.
		labelText.setText(getLabel());
		return labelText.getPreferredSize(theme, availableWidth, availableHeight);
	}

	protected int[] computeArrowSize(Theme theme, int availableWidth, int availableHeight) {
		Font f = theme.getTextFont();

		// The arrow is four fifths of the font height, made odd, and half as wide; e.g. font
		// height 16 gives 64/5 = 12, so the arrow is 11 tall and 5 wide.
		int h = f.getHeight() * 4 / 5;

		if (((h % 2) == 0)) {
			h = h - 1;
		}

		int w = h / 2;

		return new int[] { w, h };
	}

	// --- Events

	public boolean isFocusable() {
		return true;
	}

	public void onKeyPressed(int keyCode) {
		if (keyCode == -8) {
			select();
		}

		super.onKeyPressed(keyCode);
	}

	public void onPointerPressed(int x, int y) {
		select();
		super.onPointerPressed(x, y);
	}
}
