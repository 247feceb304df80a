/*
 * Shows every download as a label in a scrolling list, framed by a top bar (add, resume, pause), a
 * bottom bar (delete, directory, options) and a status line with free space. onResult keeps the
 * list items and labelsById, keyed by the download id as a string, in step with DownloadList
 * events, while a Timer task and refreshFreeSpace update the free-space figures and labels. Keys
 * and taps on the bars both end in handleKeyAction, which turns them into midlet actions for the
 * selected downloads. getContentHeight decides which bars fit, and paintContent and
 * onPointerPressed read those flags, so drawing and hit testing share one geometry. onResult,
 * refreshFreeSpace and paintContent synchronize on this screen so list changes, refreshes and
 * painting do not interleave.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DownloadScreen extends ItemList implements ResultListener {
	// Icons
	private Image addIcon;
	private Image deleteIcon;
	private Image pauseIcon;
	private Image startIcon;
	private Image optionsIcon;
	private Image directoryIcon;

	// Data
	private long freeBytes = -1;
	/**
	 * -1 means no reading; paintStatusBar shows "?" for size and percent while it holds.
	 */
	private float freePercent = 0;

	// Labels
	private String addLabel = LocalizationSupport.getMessage("tb.add");
	private String resumeLabel = LocalizationSupport.getMessage("tb.resume");
	private String deleteLabel = LocalizationSupport.getMessage("tb.del");
	private String optionsLabel = LocalizationSupport.getMessage("tb.options");
	private String directoryLabel = LocalizationSupport.getMessage("tb.directory");
	private String pauseLabel = LocalizationSupport.getMessage("tb.pause");

	// Options
	private boolean showBottomBar = true;
	private boolean showTopBar = true;
	/**
	 * Cleared by the first call to checkUpdateAvailable, so the update prompt is considered at
	 * most once per screen instance.
	 */
	private boolean updateCheckPending = true;

	// Keys: top bar ('*', '0', '#'), bottom bar ('7', '8', '9')
	private int[] buttonCodes = {
		Canvas.KEY_STAR,
		Canvas.KEY_NUM0,
		Canvas.KEY_POUND,
		Canvas.KEY_NUM7,
		Canvas.KEY_NUM8,
		Canvas.KEY_NUM9};

	/**
	 * Maps String.valueOf(download id) to its DownloadLabel; capacity starts at twice the number
	 * of downloads present when the screen is built.
	 */
	Hashtable labelsById = new Hashtable(DownloadList.getInstance().size() * 2);
	Timer timer = new Timer();
	/**
	 * Lets onShow start the ResumeTask thread only on the first showing.
	 */
	private boolean started = false;
	
	public DownloadScreen() {
		// Load icons
		try {
			addIcon = Image.createImage("/resources/images/add.png");
			deleteIcon = Image.createImage("/resources/images/delete.png");
			pauseIcon = Image.createImage("/resources/images/pause.png");
			startIcon = Image.createImage("/resources/images/start.png");
			optionsIcon = Image.createImage("/resources/images/options.png");
			directoryIcon = Image.createImage("/resources/images/directory.png");
		} catch (Exception ex) {
			Logger.warning("[MainScreen.MainScreen()] Error loading icons: " + ex.toString());
		}
		
		// Set up the list
		setTitle(LocalizationSupport.getMessageWith("window.main.title", DMMobile.getVersion()));
		setSpacing(0);
		setMargin(1);

		try {
			// Load download items
			DownloadList.getInstance().addListener(this);
			// Registration comes first, then the load branch of onResult fills the list from the
			// downloads already present.
			this.onResult(
					null,
					new String[] {
						"DLL_LOAD"});

			// Update controls initially
			refreshFreeSpace();

			// Start update task
			timer.schedule(new ControllerTask(this), 1000, 1000);

			// Initialize soft keys
			setSoftKeys(LocalizationSupport.getMessage("cmd.exit"),
					LocalizationSupport.getMessage("cmd.menu"));
		} catch (Exception ex) {
			// Any failure while setting up the list is wrapped into AppException with code 0.
			throw new AppException(ex, "MainScreen", "MainScreen", "Cannot create the main screen", 0);
		}
	}

	protected void onRightSoftKey() {
		DMMobile.getMidlet().executeAction(DMMobile.UI_MENU_ACTION, false);
		super.onRightSoftKey();
	}
	
	protected void onLeftSoftKey() {
		DMMobile.getMidlet().executeAction(DMMobile.UI_EXIT_ACTION, false);
	}

	public void onShow() {
		if (!started) {
			started = true;
			(new Thread(new ResumeTask(this))).start();
		}
		super.onShow();
	}

	/**
	 * data is a String array whose first entry is the event type and, for add and delete, whose
	 * second entry is the decimal download id. Added downloads go to the top of the list (index
	 * 0), loaded ones are appended after sorting, and unknown types are ignored.
	 */
	public synchronized void onResult(EventNotifier source, Object data) {
		// Get event type
		String type = ((String[]) data)[0];

		if (type.equals("DLL_ADD")) {
			int id = Integer.parseInt(((String[]) data)[1]);
			Download download = DownloadList.getInstance().getDownload(id);
			DownloadLabel dnldInfo = new DownloadLabel(download);
			this.labelsById.put(String.valueOf(id), dnldInfo);
			this.insertItem(dnldInfo, 0);
		} else if (type.equals("DLL_DEL")) {
			int id = Integer.parseInt(((String[]) data)[1]);
			DownloadLabel dnldInfo = (DownloadLabel) labelsById.get(String
					.valueOf(id));
			this.removeItem(dnldInfo);
			labelsById.remove(String.valueOf(id));
			this.refresh();
		} else if (type.equals("DLL_CLEAR")) {
			this.clearItems();
			labelsById.clear();
			this.refresh();
		} else if (type.equals("DLL_LOAD")) {
			Download[] downloads = DownloadList.getInstance().getDownloads();
			DownloadList.sortDownloads(downloads, false);
			for (int i = 0; i < downloads.length; i++) {
				DownloadLabel dnldInfo = new DownloadLabel(downloads[i]);
				labelsById.put(String.valueOf(downloads[i].getId()), dnldInfo);
				this.addItem(dnldInfo);
			}
		}
	}

	/**
	 * Returns true only when it has pushed the new-version dialog, which makes onKeyPressed
	 * swallow the key. The dialog appears when update.availableversion compares greater than the
	 * running version and at least update.interval has passed since update.lastshow, both measured
	 * in milliseconds against the clock. Every other case, and every call after the first, returns
	 * false.
	 */
	private boolean checkUpdateAvailable() {
		// Show the message only once
		if (updateCheckPending) {
			updateCheckPending = false;

			// Get the program options
			ProgramOptions options = ProgramOptions.getInstance();
			ScreenManager screenManager = DMMobile.getScreenManager();
			String versionCurrent = DMMobile.getVersion();
			String versionLast = options.getString("update.availableversion");
			String updateAddress = null;

			// Produce update URL
			try {
				updateAddress = options.getString("update.updateurl");
				// The stored update URL has its final character replaced by 'd'; if reading the
				// option throws AppException the check ends with false.
				updateAddress = updateAddress.substring(0, updateAddress.length() - 1) + 'd';
			} catch (AppException ex) {
				return false;
			}

			// Determine whether message should be shown
			if ((MiscUtils.compareVersions(versionLast, versionCurrent) > 0)
					&& ((System.currentTimeMillis() - options.getLong("update.lastshow")) >= options.getDefaultLong("update.interval"))) {

				// Set the last time showed
				options.setLong("update.lastshow", (new Date()).getTime());

				// Create a listener
				final ChoiceListener listener = new ChoiceListener(
						this, 
						updateAddress,
						screenManager);
				
				// Show update notification
				screenManager.pushScreen(
						new ConfirmDialog(
								LocalizationSupport.getMessage("alert.info"),
								LocalizationSupport.getMessageFormatted("msg.newversion", new Object[] {
									versionLast,
									MiscUtils.getSiteUrl()}),
								listener));
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private void installUpdate(String updateAddress) {
		ScreenManager screenManager = DMMobile.getScreenManager();
		DMMobile midlet = DMMobile.getMidlet();
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served. Only then is the exit action run.
			if (midlet.platformRequest(
					HandlerUI.QueryTheUrl(updateAddress))) {
				midlet.executeAction(DMMobile.UI_EXIT_ACTION, false);
			}
		} catch (Exception e) {
			Logger.error("[MainScreen.installUpdate()] Could not install update: " + e.toString());
			screenManager.pushScreen(
					new AlertScreen(LocalizationSupport.getMessageWith("error.cannotupdate", e.toString())));
		}
	}
	
	/**
	 * Full screen passes every key to the list. Outside it, -8 enters full screen only when
	 * countSelected is positive, and -21 and -22 go to the list unchanged. Any other key first
	 * gives the update check a chance and is dropped if the dialog opened; otherwise
	 * handleKeyAction maps it.
	 */
	protected void onKeyPressed(int keyCode) {
		if (isFullScreen()) {
			super.onKeyPressed(keyCode);
		} else if (keyCode == -8) {
			if (countSelected() > 0) {
				enterFullScreen();
			}
		} else if ((keyCode == -21) || (keyCode == -22)) {
			super.onKeyPressed(keyCode);
		} else if (checkUpdateAvailable()) {
			return;
		} else {
			handleKeyAction(keyCode);
		}
	}
	
	/**
	 * With the top bar shown, list items sit barHeight lower, so y is shifted before it reaches
	 * ItemList. With a width of 240, top-bar taps at x up to 80 act as '*', up to 160 as '0', and
	 * beyond as '#'. The bottom bar spans from contentHeight − barHeight − statusBarHeight up to
	 * the status line, and taps on the status line go to the list.
	 */
	protected void onPointerPressed(int x, int y) {
		int barHeight = getTopBarHeight();
		int statusBarHeight = getStatusBarHeight();
		int contentHeight = super.getContentHeight();
		int contentWidth = getCanvasWidth();

		// Full screen: pass to the list unless the top bar was hit
		if (this.isFullScreen()) {
			// In full screen with the top bar shown, a tap above barHeight falls through to the
			// bar handling below.
			if (this.showTopBar && (y >= barHeight)) {
				super.onPointerPressed(x, y - barHeight);
				return;
			} else if (!this.showTopBar) {
				super.onPointerPressed(x, y);
				return;
			}
		}

		// Process button bars
		if (this.showTopBar && (y <= barHeight)) {
			// Process top bar
			int buttonCode;
			if (x <= contentWidth / 3) {
				buttonCode = buttonCodes[0];
			} else if (x <= 2 * contentWidth / 3) {
				buttonCode = buttonCodes[1];
			} else {
				buttonCode = buttonCodes[2];
			}

			// Transfer action to the key handler
			this.handleKeyAction(buttonCode);
		} else if (this.showBottomBar
				&& (y >= contentHeight - barHeight - statusBarHeight)
				&& (y < contentHeight - statusBarHeight)) {
			// Process bottom bar
			int buttonCode;
			if (x <= contentWidth / 3) {
				buttonCode = buttonCodes[3];
			} else if (x <= 2 * contentWidth / 3) {
				buttonCode = buttonCodes[4];
			} else {
				buttonCode = buttonCodes[5];
			}

			// Transfer action to the key handler
			this.handleKeyAction(buttonCode);
		} else {
			if (this.showTopBar) {
				super.onPointerPressed(x, y - barHeight);
			} else {
				super.onPointerPressed(x, y);
			}
		}
	}

	/**
	 * After the base handling, a held key is treated as another press, so its action repeats.
	 */
	protected void onKeyRepeated(int keyCode) {
		super.onKeyRepeated(keyCode);
		onKeyPressed(keyCode);
	}

	/**
	 * selected comes from countSelected, which counts the focused download as 1 when nothing is
	 * marked. For delete, pause and resume, one download runs the action directly, several run it
	 * as a lengthy action behind a wait screen (delete also asks for confirmation), and zero does
	 * nothing. Add, options and directory need no selection.
	 */
	private void handleKeyAction(int keyCode) {
		int selected = this.countSelected();
		DMMobile midlet = DMMobile.getMidlet();
		
		switch (keyCode) {
		case Canvas.KEY_STAR: // '*': add
			midlet.executeAction(DMMobile.UI_ADD_DOWNLOAD_ACTION, false);
			break;
		case Canvas.KEY_NUM7: // '7': delete
			if (selected == 1) {
				midlet.executeAction(DMMobile.UI_DELETE_ACTION, false);
			} else if (selected > 1) {
				midlet.executeLengthyActionWithConfirmation(
						DMMobile.UI_DELETE_ACTION,
						LocalizationSupport.getMessage("alert.confirmation"),
						LocalizationSupport.getMessage("msg.confirmation.delete"),
						LocalizationSupport.getMessage("window.wait.title"),
						LocalizationSupport.getMessage("msg.wait.deleting"), 
						false);
			}
			break;
		case Canvas.KEY_POUND: // '#': pause
			if (selected == 1) {
				midlet.executeAction(DMMobile.UI_PAUSE_ACTION, false);
			} else if (selected > 1) {
				midlet.executeLengthyAction(
						DMMobile.UI_PAUSE_ACTION,
						LocalizationSupport.getMessage("window.wait.title"),
						LocalizationSupport.getMessage("msg.wait.pausing"), 
						false);
			}
			break;
		case Canvas.KEY_NUM9: // '9': options
			midlet.executeAction(DMMobile.UI_OPTIONS_ACTION, false);
			break;
		case Canvas.KEY_NUM8: // '8': directory
			midlet.executeAction(DMMobile.UI_DIRECTORY_ACTION, false);
			break;
		case Canvas.KEY_NUM0: // '0': resume
			if (selected == 1) {
				midlet.executeAction(DMMobile.UI_RESUME_ACTION, false);
			} else if (selected > 1) {
				midlet.executeLengthyAction(
						DMMobile.UI_RESUME_ACTION,
						LocalizationSupport.getMessage("window.wait.title"),
						LocalizationSupport.getMessage("msg.wait.resuming"), 
						false);
			}
			break;
		case Canvas.KEY_NUM5: // '5': select
			super.onKeyPressed(keyCode);
			// After the list has handled '5', onKeyPressed is re-entered with -6. Outside full
			// screen, -6 matches none of the special codes, so it passes the update check and
			// reaches the list through the default branch below; in full screen it goes straight
			// to the list.
			onKeyPressed(-6);
			break;
		default:
			super.onKeyPressed(keyCode);
			break;
		}
	}

	/**
	 * Ids follow labelsById enumeration order, not screen order. Example: 5 labels with 2 marked
	 * fill 2 of the 5 slots, which are copied into a 2-element array. With none marked, only the
	 * focused download's id is returned, and null if nothing is focused either.
	 */
	public int[] getSelectedIds() {
		Enumeration items = this.labelsById.elements();
		int[] itemsSelected = new int[this.labelsById.size()];
		int counter = 0;
		while (items.hasMoreElements()) {
			DownloadLabel dnldInfo = (DownloadLabel) items.nextElement();
			if ((dnldInfo != null) && (dnldInfo.isSelected())) {
				itemsSelected[counter] = dnldInfo.getDownload().getId();
				counter++;
			}
		}
		if (counter != 0) {
			int[] multiResult = new int[counter];
			System.arraycopy(itemsSelected, 0, multiResult, 0, counter);
			return multiResult;
		} else {
			int result = this.getFocusedDownloadId();
			if (result == -1) {
				return null;
			} else {
				return new int[] {result};
			}
		}
	}

	public int getFocusedDownloadId() {
		// Every list item is cast to DownloadLabel; a null item means no focus and gives -1.
		DownloadLabel dnldLabel = (DownloadLabel) getItem(getSelectedIndex());
		if (dnldLabel == null) {
			return -1;
		} else {
			return dnldLabel.getDownload().getId();
		}
	}

	/**
	 * Uses the same rule as getSelectedIds: marked labels first, else 1 for a focused download,
	 * else 0. For the same state, the count equals the length of getSelectedIds, or 0 when that
	 * returns null.
	 */
	public int countSelected() {
		Enumeration items = this.labelsById.elements();
		int itemCount = 0;
		while (items.hasMoreElements()) {
			DownloadLabel dnldInfo = (DownloadLabel) items.nextElement();
			if ((dnldInfo != null) && (dnldInfo.isSelected())) {
				itemCount++;
			}
		}
		if (itemCount != 0) {
			return itemCount;
		} else if (getFocusedDownloadId() != -1) {
			return 1;
		}
		return 0;
	}
	
	public void selectAll() {
		Enumeration items = this.labelsById.elements();
		while (items.hasMoreElements()) {
			DownloadLabel dnldInfo = (DownloadLabel) items.nextElement();
			if (dnldInfo != null) {
				dnldInfo.setSelected(true);
			}
		}
	}
	
	public void deselectAll() {
		Enumeration items = this.labelsById.elements();
		while (items.hasMoreElements()) {
			DownloadLabel dnldInfo = (DownloadLabel) items.nextElement();
			if (dnldInfo != null) {
				dnldInfo.setSelected(false);
			}
		}
	}
	
	/**
	 * Stores the directory's free bytes and their share of the total as a percentage: 50,000,000
	 * free of 200,000,000 gives 25.0. It then refreshes each label with refresh(false). Other
	 * classes reach it through refreshStatus.
	 */
	private synchronized void refreshFreeSpace() {
		// Determine the information
		long totalSize = DownloadDirectory.getTotalSize();
		this.freeBytes = DownloadDirectory.getAvailableSize();
		this.freePercent = (float) this.freeBytes / (float) totalSize * 100;

		// Refresh
		Enumeration items = this.labelsById.elements();
		while (items.hasMoreElements()) {
			DownloadLabel dnldInfo = (DownloadLabel) items.nextElement();
			if (dnldInfo != null) {
				dnldInfo.refresh(false);
			}
		}
	}

	private int getStatusBarHeight() {
		Font itemFont = AppContext.getTheme().getTextFont();
		// Text height plus 2 pixels; with a 16-pixel font, 18.
		return itemFont.getHeight() + 2;
	}

	private int getTopBarHeight() {
		int iconHeight = 32;
		Font itemFont = AppContext.getTheme().getTextFont();
		// 32-pixel icon row plus text height plus 9 pixels; with a 16-pixel font, 57.
		// paintBottomBar uses the same height, so both bars are equally tall.
		return iconHeight + itemFont.getHeight() + 9;
	}

	/**
	 * Draws at the caller's origin with the bar starting at y 0. Each button gets a third of the
	 * view width: at 240 pixels that is 80 each, with centers at 40, 120 and 200, and labels
	 * fitted to 74 pixels. Icons are centered at y 19 and labels start at y 38, below the 32-pixel
	 * icon row; the separator runs along the bar's lower edge.
	 */
	protected void paintTopBar(Graphics g) {
		// Save the color
		int color = g.getColor();

		// Calculate the sizes
		int barHeight = getTopBarHeight();
		int contentWidth = getViewWidth();
		int buttonSize = contentWidth / 3;
		int buttonCenter0 = buttonSize / 2;
		int buttonCenter1 = buttonSize / 2 + buttonSize;
		int buttonCenter2 = buttonSize / 2 + 2 * buttonSize;
		int iconY = 19;
		int textY = 38;
		
		// Paint background
		g.setColor(0xC0C0C0);
		g.fillRect(0, 0, contentWidth, barHeight);
		g.setColor(color);

		// Draw icons
		g.drawImage(addIcon, buttonCenter0, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(addLabel, g, buttonSize - 6), buttonCenter0, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(startIcon, buttonCenter1, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(resumeLabel, g, buttonSize - 6), buttonCenter1, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(pauseIcon, buttonCenter2, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(pauseLabel, g, buttonSize - 6), buttonCenter2, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawLine(0, barHeight, contentWidth, barHeight);
	}

	/**
	 * Same layout as paintTopBar, drawn wherever the caller translated to, with its separator
	 * along the upper edge.
	 */
	protected void paintBottomBar(Graphics g) {
		// Save the color
		int color = g.getColor();

		// Calculate the sizes
		int contentWidth = getViewWidth();
		int barHeight = getTopBarHeight();
		int buttonSize = contentWidth / 3;
		int buttonCenter0 = buttonSize / 2;
		int buttonCenter1 = buttonSize / 2 + buttonSize;
		int buttonCenter2 = buttonSize / 2 + 2 * buttonSize;
		int iconY = 19;
		int textY = 38;
		
		// Paint background
		g.setColor(0xC0C0C0);
		g.fillRect(0, 0, contentWidth, barHeight);
		g.setColor(color);

		// Draw icons
		g.drawImage(deleteIcon, buttonCenter0, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(deleteLabel, g, buttonSize - 6), buttonCenter0, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(directoryIcon, buttonCenter1, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(directoryLabel, g, buttonSize - 6), buttonCenter1, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(optionsIcon, buttonCenter2, iconY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString(fitLabel(optionsLabel, g, buttonSize - 6), buttonCenter2, textY, Graphics.HCENTER | Graphics.TOP);
		g.drawLine(0, 0, contentWidth, 0);
	}

	/**
	 * Drawn at the translated origin; the free-space text is centered and starts 3 pixels down.
	 */
	protected void paintStatusBar(Graphics g) {
		// Save paint color
		int color = g.getColor();

		// Paint background
		g.setColor(AppContext.getTheme().getGrayColor());
		g.fillRect(0, 0, getViewWidth(), getStatusBarHeight());
		g.setColor(color);

		// Prepare the string
		String sizeString;
		String percentString;
		if (this.freeBytes == -1) {
			sizeString = "?";
			percentString = "?";
		} else {
			sizeString = Formatter.formatSize((double) this.freeBytes);
			percentString = Formatter.formatPercent(this.freePercent, 1);
		}

		// Draw text
		g.drawLine(0, 0, getViewWidth(), 0);
		g.drawString(LocalizationSupport.getMessageFormatted(
				"sb.free", new Object[] {
					sizeString,
					percentString}),
					getViewWidth() / 2, 3, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * The list is painted with the origin moved down by topBarHeight, and the origin then goes
	 * back to 0 for the top bar. With the bottom bar, it moves to total − topBarHeight −
	 * statusBarHeight for that bar, then down topBarHeight to the status line at total −
	 * statusBarHeight. Without it, the origin jumps straight there. Both branches end at the same
	 * offset, so the last translate returns the origin to 0. Paint errors are logged, not thrown.
	 */
	protected synchronized void paintContent(Graphics g) {
		int topBarHeight = getTopBarHeight();
		int statusBarHeight = getStatusBarHeight();
		try {
			if (this.showTopBar) {
				g.translate(0, topBarHeight);
			}
			super.paintContent(g);
			if (this.showTopBar) {
				g.translate(0, -topBarHeight);
				paintTopBar(g);
			}
			if (this.showBottomBar) {
				g.translate(0, super.getContentHeight() - topBarHeight - statusBarHeight);
				paintBottomBar(g);
				g.translate(0, topBarHeight);
				paintStatusBar(g);
			} else {
				g.translate(0, super.getContentHeight() - statusBarHeight);
				paintStatusBar(g);
			}
			g.translate(0, -(super.getContentHeight() - statusBarHeight));
		} catch (Exception e) {
			Logger.error("[MainScreen.paint()] Error in paint function: " + e.toString());
		}
	}

	/**
	 * Takes two bar heights and the status line off the full height, sets the bar flags used by
	 * paintContent and onPointerPressed, and drops bars while the rest is under a third of the
	 * full height. With a 16-pixel font (bar 57, status 18), 320 leaves 188 and keeps both bars.
	 * 180 leaves 48, under 60, so the bottom bar goes and 105 remains.
	 */
	public int getContentHeight() {
		int total = super.getContentHeight();
		int barHeight = getTopBarHeight();
		int result = total - 2 * barHeight - getStatusBarHeight();
		this.showBottomBar = true;
		this.showTopBar = true;
		if (result < total / 3) {
			this.showBottomBar = false;
			result = result + barHeight;
			if (result < total / 3) {
				this.showTopBar = false;
				result = result + barHeight;
			}
		}
		return result;
	}
	
	/**
	 * Returns the text unchanged if it fits. Otherwise it trims characters before the first "("
	 * (or the end) and joins with ".", stopping once it fits. For example, "Resume (3)" may become
	 * "Resu.(3)".
	 */
	private String fitLabel(String text, Graphics g, int maxWidth) {
		// Get the font
		Font font = g.getFont();
		
		// No layout needed
		if (font.stringWidth(text) <= maxWidth) {
			return text;
		}
		
		// Split at the opening bracket, or at the end when there is none
		int splitter = text.indexOf("(");
		// With no "(", the whole text is trimmed, so "Options" may become "Opt.".
		if (splitter < 0) {
			splitter = text.length();
		}
		String name = text.substring(0, splitter);
		String size = text.substring(splitter);
		
		// Shorten the part before the bracket
		while (name.length() > 0) {
			name = name.substring(0, name.length() - 1);

			// Stop once the label fits
			if (font.stringWidth(name + "." + size) <= maxWidth) {
				break;
			}
		}
		
		// Return a new string
		return name + "." + size;
	}

	// Accessors for the refresh task and the update dialog.
	static void refreshStatus(DownloadScreen screen) {
		screen.refreshFreeSpace();
	}

	static void installUpdate(DownloadScreen screen, String updateAddress) {
		screen.installUpdate(updateAddress);
	}
}
