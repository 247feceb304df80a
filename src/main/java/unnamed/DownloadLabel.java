package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom label component that highlights the actual download bytes 
 * associated with the selected file that is being downloaded 
 */
public class DownloadLabel extends BaseComponent{

	/** Whether the label is selected **/
	private boolean selected = false;

	/** Line spacing of the download label **/
	private double lineSpacing = 1.2;

	/**
	 * The progress value represented as a percentage (0-100)
	 */
	private int progress;

	/**
	 * Size of the downloaded file (in bytes).
	 */
	private long size;

	/**
	 * Last state of a download
	 */
	private int lastState;

	/**
	 * Last file name of a file that is downloaded
	 */
	private String lastFileName;


	/**
	 * Array of image paths
	 */
	private final String[] iconPaths = {"/resources/images/downloading.png", 
			"/resources/images/paused.png", "/resources/images/completed.png", 
			"/resources/images/error.png",
			"/resources/images/queued.png"};

	/**
	 * Download associated with the download label
	 */
	private Download download;

	/**
	 * DownloadLabel is always focusable
	 */
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Constructor
	 */
	public DownloadLabel(Download download) {
		setHorizontalAlignment(Graphics.HCENTER);		
		this.download = download;
		// The forced refresh also runs hasChanged(), which seeds the cached state, size, progress
		// and file name from the download.
		this.refresh(true);
	}

	/**
	 * Get the download label's download
	 * @return the download label's download
	 */
	public Download getDownload() {
		return download;
	}

	/**
	 * Checks whether the state, size, progress or the file name has changed
	 * @return whether the state, size, progress or the file name has changed
	 */
	private boolean hasChanged() {
		// Side effect: copies the download's current values into the cached fields, so a second
		// call with nothing changed returns false.
		long tempSize = download.getSize();
		int tempState = download.getStatus();
		int tempProgress = (int)download.getProgress();
		String tempFilename = download.getFileName();
		boolean changed = false;
		if(tempState != lastState) {
			// check for each property that needs to be shown in the label
			// if this property has changed, update lastState value
			lastState = tempState;
			changed = true;
		}
		if(tempSize != size) {
			// check for each property that needs to be shown in the label
			// if this property has changed, update size value
			size = tempSize;
			changed = true;
		}
		if(tempProgress != progress) {
			// check for each property that needs to be shown in the label
			// if this property has changed, update progress value
			progress = tempProgress;
			changed = true;
		}
		// lastFileName starts null and never equals a name, so the first call always reports a
		// change.
		if(!tempFilename.equals(lastFileName)) {
			// check for each property that needs to be shown in the label
			// if this property has changed, update lastFileName value
			lastFileName = tempFilename;
			changed = true;
		}
		return changed;
	}

	/**
	 * Draws the download label 
	 */
	protected void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
		// Any exception is logged and the rest of the drawing for this paint is skipped.
		try {
			// draw the progress bar
			paintProgress(g, theme, 0, 0, w, h, focused);
			// draw the icon of the file that is being downloaded
			paintIcon(g, theme, 0, 0, h, h, focused);
			// This code below improves both the look of the highlighted and non-highlighted font
			// Check if selected, or focused
			if (isSelected() || focused) {
				// Make the text bold and black if it is focused or selected
				Font oldFont = theme.getTextFont();
				// Only the selected or focused state changes color and font; otherwise the current
				// graphics font is used as is.
				g.setColor(0x000000); // BLACK
				g.setFont(Font.getFont(oldFont.getFace(), oldFont.getStyle() | Font.STYLE_BOLD, oldFont.getSize()));
			}
			// Calculate space reserved for the size of the file that has been/being downloaded
			int sizeWidth = drawSize(g, theme, (download.getSize() < 0) ? LocalizationSupport.getMessage("misc.unknown") : 
				Formatter.formatSize (download.getSize()), w - 4, 0, 0, h, focused); 
			// The size column is never narrower than "99.9 MB", so the name's space does not jump
			// as the size text changes.
			int textWidth = g.getFont().stringWidth("99.9 MB");

			int maximumWidth = (sizeWidth > textWidth) ? sizeWidth : textWidth; 

			// Ellipsize
			String filename = ellipsize(download.getFileName(), g, w - h - maximumWidth - 6);
			// The name starts after the h-by-h icon square; e.g. w 176, h 20 and a size column of
			// 50 leave 176 - 20 - 50 - 6 = 100 pixels.
			paintName(filename, g, theme, h, 0, 0, h, focused);
		} catch (Exception e) {
			// Just print the error but don't crash
			Logger.error("[DownloadLabel.paint()] Error inside paint function: " + e.toString());	    
		}
	}

	/**
	 * Draws the progress bar that highlights the download progress of the file that is currently being downloaded
	 * This method is called from the paint method of the download label 
	 * @param g the graphics context
	 * @param theme the theme
	 * @param x the x offset of the component within its parent, in pixels
	 * @param y The y offset of the component within its parent,  in pixels
	 * @param w The width of the progress bar, in pixels
	 * @param h The height of the progress bar, in pixels
	 * @param focused Whether the progress bar is focused
	 */
	protected void paintProgress(Graphics g, Theme theme, int x, int y, int w, int h, boolean focused) {		
		// define the size of the progress bar
		double progressSegment = ((double)progress)/100;
		// Two pixels are kept for the frame; e.g. w 102 and progress 37 give firstSegment 37 and
		// secondSegment 63.
		int progressWidth = w - 2;
		int firstSegment = (int)MathUtil.round(progressWidth * progressSegment);
		int secondSegment = progressWidth - firstSegment;

		// Inset by one pixel so the frame drawn below at x - 1, y - 1 surrounds the bar.
		x = x + 1;
		y = y + 1;
		h = h - 2;
		int baseColor = 0x000000;
		int darkColor = 0x000000;

		// define the progress bar colors
		switch(download.getStatus()){
		case DownloadStatus.PAUSED:
		case DownloadStatus.INTERRUPTED:

			// the colors of a paused download
			baseColor = 0xFF8000;
			darkColor = 0xD07000;
			break;
		case DownloadStatus.COMPLETED:

			// color of a completed download
			baseColor = 0x66FF33;
			darkColor = 0x30C020;
			break;
		case DownloadStatus.ERROR:

			// color of an error that occured during the connection or the download process
			baseColor = 0xFF0000;
			darkColor = 0xFF5050;
			break;
		case DownloadStatus.QUEUED:

			// the colors of a queued download
			baseColor = 0x808080;
			darkColor = 0xC0C0C0;
			break;
		default:

			// theme colors for any other state
			baseColor = theme.getHighlightColor();
			darkColor = theme.getSelectionColor();
			break;
		}
		if (firstSegment != 0) {
			// Skipped at zero progress, where the width passed would be -1.
			Theme.drawGradient(g, x, y, firstSegment - 1, h, true, baseColor, darkColor, 0.5);
		}
		// Fill the rest of the label to complete its progress 
		int color;
		if (isSelected()) {
			color = 0x999999;
		} else {
			color = theme.getBackgroundColor();
		}
		g.setColor(color);
		// The unfilled part starts right after the filled part and covers the rest of
		// progressWidth.
		g.fillRect(x + firstSegment, y, secondSegment, h);

		g.setColor(theme.getHighlightColor());
		// The frame spans progressWidth + 2, the full width passed in.
		drawFrame(g, theme, x - 1, y - 1, progressWidth + 2, h + 2, focused);

	}

	/**
	 * Toggles the selection of the download label when the '5' key is pressed
	 * @param keyCode
	 */
	public void onKeyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM5) {
			// The selection is toggled before the superclass sees the key.
			selected = !selected;
			this.refresh(true);
		}
		super.onKeyPressed(keyCode);
	}

	/**
	 * Toggles the selection of the download label when it is touched on the screen
	 * @param x
	 * @param y
	 */
	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);

		// Every pointer press toggles, after the superclass handling.
		selected = !selected;
		this.refresh(true);
	}

	/**
	 * Computes the preferred size 
	 */
	protected int[] computePreferredSize(Theme theme, int w, int h) {
		// The preferred height is based on the theme's text font's height
		int height = (int)(theme.getTextFont().getHeight() * lineSpacing) + 2;

		// Lower bound on the height: 12 * 1.2 + 6 = 20.4, truncated to 20.
		int dimension = (int)(12 * lineSpacing + 6);

		int lineHeight = (height < dimension) ? dimension : height; 
		// New Baseline Grid
		lineHeight += (lineHeight - theme.getTextFont().getBaselinePosition()) % 2;
		// Worked: font height 16 gives 16 * 1.2 + 2 = 21, above the floor of 20; baseline 12 gives
		// (21 - 12) % 2 = 1, raising it to 22 so the space below the baseline is even; baseline 13
		// keeps 21.
		// The preferred width is just the available width
		return new int[] { w, lineHeight };
	}

	protected void onActivate() {
		super.onActivate();
	}

	protected void onDeactivate() {
		super.onDeactivate();
	}

	/**
	 * Draws the part of the label that holds the size of the downloaded file
	 * @param g The graphics context
	 * @param theme The theme
	 * @param size The size of the downloaded file
	 * @param rightX right X offset
	 * @param y Top Y origin
	 * @param width Width of the direct parent
	 * @param height Height of the direct parent
	 * @param isFocused true if the label is focused, false otherwise
	 * @return The width of the size when drawn
	 */
	private int drawSize(Graphics g, Theme theme, String size, int rightX, int y, int width, int height, boolean isFocused) {
		// Compute the width of the size, add two and substract from right X, so we use x display the text 
		int sizeWidth = g.getFont().stringWidth(size);
		// Right-aligned so the text ends 2 pixels left of rightX; the returned width includes that
		// gap.
		paintName(size, g, theme, rightX - 2 - sizeWidth, y, sizeWidth, height, isFocused);
		return sizeWidth + 2;
	}

	/**
	 * Paints the icon of the file that is being downloaded or the one that has been downloaded
	 * @param g The graphics context
	 * @param theme The theme
	 * @param x Top X origin
	 * @param y Top Y origin
	 * @param width Width of the direct parent
	 * @param height height Height of the direct parent
	 * @param isFocused true if the label is focused, false otherwise
	 */
	private void paintIcon(Graphics g, Theme theme, int x, int y, int width, int height, boolean isFocused) {
		Image image = null;
		try {
			// Statuses 5 and 6 use index 1; other statuses index iconPaths directly, and one
			// outside 0 to 4 ends in the catch with no icon drawn.
			int iconId;
			// suspended and interrupted share the icon of a paused download
			if(download.getStatus() == DownloadStatus.INTERRUPTED) {
				iconId = 1;
			} else if(download.getStatus() == DownloadStatus.SUSPENDED) {
				iconId = 1;
			} else {
				iconId = download.getStatus();
			}
			image = Image.createImage(iconPaths[iconId]);
			// The icon is centered in an h-by-h square at the left, so its center is height / 2 in
			// from the top-left corner.
			g.drawImage(image, x + height/2, y + height/2, Graphics.VCENTER | Graphics.HCENTER);
		} catch (Exception e) {
			Logger.error("[DownloadLabel.paintIcon()] Could not load icon (" 
					+ download.getStatusString() + "): " + e.toString());
		}
	}

	/**
	 * Paints the label of the file 
	 * @param filename The filename we paint
	 * @param g The graphics context
	 * @param theme The theme
	 * @param x Top X origin
	 * @param y Top Y origin
	 * @param width Width of the direct parent
	 * @param height Height of the direct parent
	 */
	protected void paintName(String filename, Graphics g, Theme theme, int x, int y, int width, int height, boolean focused) {
		// Centers the baseline vertically; e.g. height 20 and baseline 13 give y + 20 - 3 - 2 = y
		// + 15.
		g.drawString(filename, x + 2, y + height - (height - theme.getTextFont().getBaselinePosition()) / 2 - 2,Graphics.LEFT | Graphics.BASELINE);
	}

	/**
	 * Shortens the length of the filename by considering the specified width and the label's font 
	 * @param filename The filename to shorten
	 * @param g the graphics context
	 * @param width the width specified
	 * @return the shortened filename
	 */
	private String ellipsize(String filename, Graphics g, int width) {
		Font font = g.getFont();

		// Names that fit are returned unchanged; otherwise the extension is kept and the base name
		// shrinks two characters at a time.
		if(font.stringWidth(filename) <= width) {
			return filename;
		} else {
			String baseName = FileUtils.getFileNameWithoutExtension(filename);
			String ext = FileUtils.getFileExtension(filename);
			// Stops once the shortened name with "..." and the extension fits, or when fewer than
			// two characters remain; the result can then still be wider than width.
			while(baseName.length() - 2 >= 0) {
				baseName = baseName.substring(0, baseName.length() - 2);
				if(font.stringWidth(baseName + "..." + ext) <= width) {
					break;
				}
			}
			baseName = baseName + "...";

			return baseName + ext;
		}
	}

	/**
	 * Resets and re-renders the label if it has changed or a refresh is forced
	 * @param forceRefresh
	 */
	public void refresh(boolean forceRefresh) {
		// Repaint only if the state has changed
		if (hasChanged() || forceRefresh) {
			// Reset the component
			reset();
			// Re-render
			refresh();
		}
	}

	/**
	 * Checks whether the download label has been selected
	 * @return true if the download label has been selected, false otherwise
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets the download label selected
	 * @param selected true if the download label needs to be marked as selected, false otherwise
	 */
	public void setSelected(boolean selected) {
		// Check if they do differ
		if (this.selected != selected) {
			// Set the isSelected flag
			this.selected = selected;
			// Refreshes only when the flag actually changes.
			this.refresh(true);
		}
	}
}
