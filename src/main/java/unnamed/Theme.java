package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Contains UI constants for this application (colors, fonts, etc.)
 */
public class Theme {
	/**
	 * Fonts used by the theme
	 */
	private final Font textFont;
	
	private final Font barFont;
	
	private final Font boldFont;

	/**
	 * Initializes a new, empty instance of the class Theme
	 */
	public Theme() {
		// Every font derives from the device default face and size, so the three fonts differ only
		// in style.
		final Font defaultFont = Font.getDefaultFont();
		final int face = defaultFont.getFace();
		final int size = defaultFont.getSize();
		
		this.textFont = Font.getFont(face, Font.STYLE_PLAIN, size);
		this.barFont = Font.getFont(face, Font.STYLE_PLAIN, size);
		this.boldFont = Font.getFont(face, Font.STYLE_BOLD, size);
	}

	/**
	 * Returns the default font for text content
	 * @return
	 */
	public Font getTextFont() {
		return this.textFont;
	}

	/**
	 * Returns the font used on the soft key labels
	 * @return
	 */
	public Font getBarFont() {
		return this.barFont;
	}

	/**
	 * Returns the font used for bold text
	 * @return
	 */
	public Font getBoldFont() {
		return this.boldFont;
	}

	/**
	 * Returns the default text and marker color
	 * @return
	 */
	public int getDarkColor() {
		// Colors are 0xRRGGBB values: 128 is 0x000080, with red and green at 0 and blue at 128.
		return 128;
	}

	/**
	 * Returns the light color used for the toolbar text
	 * @return
	 */
	public int getLightColor() {
		return 0xFFFFFF;
	}

	/**
	 * Returns the gray color used for pressed soft key labels and the scroll track
	 * @return
	 */
	public int getGrayColor() {
		return 0xC0C0C0;
	}

	/**
	 * Returns the color used on the toolbar text
	 * @return
	 */
	public int getBarTextColor() {
		return this.getLightColor();
	}

	/**
	 * Returns the color used on hilighted text
	 * @return
	 */
	public int getHighlightColor() {
		return 128;
	}

	/**
	 * Returns the default window background color
	 * @return
	 */
	public int getBackgroundColor() {
		return 0xFFFFFF;
	}

	/**
	 * Returns the color of hilighted text objects
	 * @return
	 */
	public int getSelectionColor() {
		// 0x80FF is 0x0080FF: red 0, green 0x80, blue 0xFF.
		return 0x80FF;
	}

	/**
	 * Returns the color to drawn as the primary border of all objects
	 * @return
	 */
	public int getBorderColor() {
		return this.getBarColor();
	}

	/**
	 * Returns the color to drawn as the primary border of selected objects
	 * @return
	 */
	public int getSelectedBorderColor() {
		return this.getFillColor();
	}

	/**
	 * Returns the color to filled UI objects if they are "selected"
	 * @return
	 */
	public int getSelectedFillColor() {
		return this.getSelectionFillColor();
	}

	/**
	 * Returns the color for the toolbar color
	 * @return
	 */
	public int getBarColor() {
		return this.getDarkColor();
	}

	/**
	 * Returns the outline/fill color of non-hilighted UI objects
	 * @return
	 */
	public int getFillColor() {
		return 128;
	}

	/**
	 * Returns the color used to fill selected text
	 * @return
	 */
	public int getSelectionFillColor() {
		return 0x80FF;
	}

	/**
	 * Returns the top bar (title) height
	 * @return
	 */
	public int getTopBarHeight() {
		// The bold font height plus 2 pixels, e.g. a 14 pixel font gives a 16 pixel bar; the title
		// drawn at y=1 keeps one pixel above and below.
		return this.getBoldFont().getHeight() + 2;
	}

	/**
	 * Draw the top bar using the configured theme color
	 * @param g
	 * @param text
	 * @param width
	 * @param height
	 */
	public void drawTopBar(final Graphics g, final String text, final int width, final int height) {
		this.drawHeaderGradient(g, 0, 0, width, height);

		g.setColor(this.getBorderColor());
		// The border goes on the last row inside the bar, height - 1, so the content area below
		// never overwrites it.
		g.drawLine(0, height - 1, width, height - 1);
		g.setFont(this.getBoldFont());
		g.setColor(this.getBarTextColor());
		g.drawString(text, width / 2, 1, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws the header gradient background using the configured theme color
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void drawHeaderGradient(final Graphics g, final int x, final int y, final int width, final int height) {
		// Runs top to bottom from the selected border color toward the selected fill color, pure
		// fill color at 60% of the height.
		Theme.drawGradient(g, 0, 0, width, height, true, this.getSelectedBorderColor(), this.getSelectedFillColor(), 0.6);
	}

	/**
	 * Returns the bottom bar (command labels) height
	 * @return
	 */
	public int getBottomBarHeight() {
		return this.getBarFont().getHeight() + 2;
	}

	/**
	 * Draw the bottom bar using the configured theme color
	 * @param g
	 * @param leftText
	 * @param leftHighlight
	 * @param rightText
	 * @param rightHighlight
	 * @param width
	 * @param height
	 */
	public void drawBottomBar(final Graphics g, final String leftText, final boolean leftHighlight, final String rightText, final boolean rightHighlight, final int width, final int height) {
		this.drawFooterGradient(g, 0, 0, width, height);

		g.setColor(this.getBarColor());
		g.drawLine(0, 0, width, 0);

		final int lightColor = this.getLightColor();
		final int grayColor = this.getGrayColor();
		final Font font = this.getBarFont();

		g.setFont(font);

		// Half a space's width keeps the labels off the screen edges.
		final int sideMargin = font.charWidth(' ') / 2;

		// A held soft key draws its label gray instead of light.
		g.setColor(leftHighlight ? grayColor : lightColor);
		// With the BOTTOM anchor, y = height puts the text's baseline box on the bar's bottom
		// edge.
		g.drawString(leftText, sideMargin, height, Graphics.BOTTOM | Graphics.LEFT);

		g.setColor(rightHighlight ? grayColor : lightColor);
		g.drawString(rightText, width - sideMargin, height, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws the footer gradient background using the configured theme color
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void drawFooterGradient(final Graphics g, final int x, final int y, final int width, final int height) {
		Theme.drawGradient(g, x, y, width, height, true, this.getFillColor(), this.getSelectionFillColor(), 0.1);
	}

	/**
	 * Returns the label of the confirming command.
	 * @return
	 */
	public String getOkLabel() {
		return "OK";
	}

	/**
	 * Returns the label of the cancelling command.
	 * @return
	 */
	public String getCancelLabel() {
		return "Cancel";
	}

	/**
	 * Fill the passed-in graphics object with the background color
	 * @param g
	 */
	public void fillBackground(final Graphics g) {
		final int backgroundColor = this.getBackgroundColor();
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();

		g.setColor(backgroundColor);
		// Only the current clip is filled, so a partial repaint leaves pixels outside it
		// untouched.
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draw a scroll bar based on the given parameters.
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param innerHeight
	 * @param scrollOffset
	 * @param totalHeight
	 */
	public void drawScrollBar(final Graphics g, final int x, final int y, final int width, final int innerHeight, final int scrollOffset, final int totalHeight) {
		final int scrollWidth = this.getScrollBarWidth();
		final int scrollX = x + width - scrollWidth;
		// Callers must pass totalHeight greater than innerHeight; maxScroll is the divisor for the
		// thumb position.
		final int maxScroll = totalHeight - innerHeight;
		// Thumb height is the visible fraction of the track, at least two scroll widths; e.g.
		// innerHeight 100 and totalHeight 400 give 100 * 0.25 = 25, above the 12 pixel minimum.
		final int thumbHeight = Math.max((int) MathUtil.round(innerHeight * ((double) innerHeight / totalHeight)), 2 * scrollWidth);
		final int halfThumbHeight = thumbHeight / 2;
		// The thumb's top ranges from y to y + innerHeight - 2 * halfThumbHeight; with y 0,
		// innerHeight 100 and thumb 25, that is 0 to 76.
		final int minThumbY = y + halfThumbHeight - halfThumbHeight;
		final int maxThumbY = y + innerHeight - halfThumbHeight - halfThumbHeight;
		// Offset scaled into that range; e.g. scrollOffset 150 of maxScroll 300 gives 0.5 * 76 =
		// 38.
		final int thumbY = (int) MathUtil.round((scrollOffset / (double) maxScroll) * (maxThumbY - minThumbY)) + minThumbY;

		this.drawScrollTrack(g, scrollX, y, scrollWidth, innerHeight);

		g.setColor(this.getHighlightColor());
		// A highlight line down the track's left edge separates it from the content.
		g.drawLine(scrollX, y, scrollX, y + innerHeight);

		this.drawScrollThumb(g, scrollX, thumbY, scrollWidth, thumbHeight);
	}

	/**
	 * Draws the scroll bar track using the configured theme color
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void drawScrollTrack(final Graphics g, final int x, final int y, final int width, final int height) {
		Theme.drawGradient(g, x, y, width, height, false, this.getScrollTrackBorderColor(), this.getScrollTrackFillColor(), 0.8);
	}

	/**
	 * Draws the scroll bar thumb using the configured theme color
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void drawScrollThumb(final Graphics g, final int x, final int y, final int width, final int height) {
		Theme.drawGradient(g, x, y, width, height, false, this.getScrollThumbFillColor(), this.getScrollThumbBorderColor(), 0.8);
	}

	/**
	 * Returns the scroll bar width in pixels
	 * @return
	 */
	public int getScrollBarWidth() {
		return 6;
	}

	/**
	 * Returns the color of the scroll bar thumb to frame
	 * @return
	 */
	public int getScrollThumbBorderColor() {
		return this.getHighlightColor();
	}

	/**
	 * Returns the color of the scroll bar track to frame
	 * @return
	 */
	public int getScrollTrackBorderColor() {
		return this.getFillColor();
	}

	/**
	 * Returns the color of the scroll bar track to fill.
	 * @return
	 */
	public int getScrollTrackFillColor() {
		return this.getGrayColor();
	}

	/**
	 * Returns the color of the scroll bar thumb to fill.
	 * @return
	 */
	public int getScrollThumbFillColor() {
		return this.getSelectionFillColor();
	}

	/**
	 * Draws a gradient between the first and second colors of roughly the given height.
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param vertical
	 * @param color1
	 * @param color2
	 * @param begin
	 */
	public static void drawGradient(final Graphics g, final int x, final int y, final int width, final int height, final boolean vertical, final int color1, final int color2, final double begin) {
		// Split both 0xRRGGBB colors into 0..255 channels.
		final int r1 = (color1 & 0xFF0000) >> 16;
		final int g1 = (color1 & 0x00FF00) >> 8;
		final int b1 = (color1 & 0x0000FF);
		final int r2 = (color2 & 0xFF0000) >> 16;
		final int g2 = (color2 & 0x00FF00) >> 8;
		final int b2 = (color2 & 0x0000FF);
		// One line per pixel along the gradient: rows when vertical, columns otherwise.
		final int steps = vertical ? height : width;

		for (int i = 0; i < steps; i++) {
			// Weight of color1 is |begin - i/steps|; e.g. begin 0.6 and 10 steps give 0.6 at i=0,
			// 0 (pure color2) at i=6 and 0.3 at i=9.
			final double gradient = Math.abs(begin - i / (double) steps);
			final double invGradient = 1.0 - gradient;
			// The two weights add to 1, so every channel stays within 0..255; the cast truncates.
			final int startR = (int) (r1 * gradient + r2 * invGradient);
			final int startG = (int) (g1 * gradient + g2 * invGradient);
			final int startB = (int) (b1 * gradient + b2 * invGradient);

			g.setColor(startR, startG, startB);

			if (vertical) {
				g.drawLine(x, y + i, x + width, y + i);
			} else {
				g.drawLine(x + i, y, x + i, y + height);
			}
		}
	}
}
