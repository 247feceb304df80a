/*
 * A progress ring of twelve dots: onActivate starts a Timer that runs a TickTask every 100 ms,
 * onDeactivate cancels it, and the static accessors read and set frame, the index of the one dot
 * painted in the selection colour.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * An animated progress mark: a ring of twelve dots, one lit, turning while the spinner is shown.
 */
public class Spinner extends BaseComponent {
	private int frame = 0;
	private Timer timer = null;

	static int getFrame(Spinner spinner) {
		return spinner.frame;
	}

	static void setFrame(Spinner spinner, int frame) {
		spinner.frame = frame;
	}

	protected void onActivate() {
		timer = new Timer();
		timer.schedule(new TickTask(this), 100, 100);
		super.onActivate();
	}

	protected void onDeactivate() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDeactivate();
	}

	private int getDiameter(Theme theme) {
		return theme.getTextFont().getHeight() + 8;
	}

	protected void paintContent(Graphics g, Theme theme, int w, int h, boolean selected) {
		int d = getDiameter(theme);
		int r = d / 2 - 2;
		int align = getHorizontalAlignment();
		int cx = (align == Graphics.HCENTER) ? w / 2 : (align == Graphics.RIGHT) ? w - d / 2 : d / 2;
		int cy = d / 2;
		// The twelve dots sit at the hours of a clock face
		int[] sin = { 0, 50, 87, 100, 87, 50, 0, -50, -87, -100, -87, -50 };
		for (int i = 0; i < 12; i++) {
			int x = cx + sin[i] * r / 100;
			// Cosine is the sine table read three steps ahead, and y is subtracted because screen
			// y grows downward, so i = 0 lands at twelve o'clock: sin 0 and cos 100 give (cx, cy -
			// r).
			int y = cy - sin[(i + 3) % 12] * r / 100;
			g.setColor((i == frame) ? theme.getSelectionColor() : theme.getGrayColor());
			g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
		}
	}

	protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
		return new int[] { maxWidth, getDiameter(theme) };
	}
}
