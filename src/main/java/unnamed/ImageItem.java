/*
 * Draws one image from a resource at the top of its area, aligned as the component is, and asks
 * for the full width and the image's height.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image loaded from a resource.
 */
public class ImageItem extends BaseComponent {
	private Image image = null;

	public void load(String path) throws IOException {
		image = Image.createImage(path);
		reset();
	}

	protected void paintContent(Graphics g, Theme theme, int w, int h, boolean selected) {
		// Until load succeeds nothing is drawn and the preferred height is 0.
		if (image == null) {
			return;
		}
		int align = getHorizontalAlignment();
		int x = (align == Graphics.HCENTER) ? w / 2 : (align == Graphics.RIGHT) ? w : 0;
		g.drawImage(image, x, 0, Graphics.TOP | align);
	}

	protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
		return new int[] { maxWidth, (image == null) ? 0 : image.getHeight() };
	}
}
