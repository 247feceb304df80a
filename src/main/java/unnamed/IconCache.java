package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Manages a list of icons to be used for returning file icons based on file
 * types and states
 */
public class IconCache {

	/* MEMBERS */
	private Hashtable pathsByKey;
	/**
	 * Keys map to paths and paths to images, so keys sharing a path share one loaded image.
	 */
	private Hashtable imagesByPath;

	/**
	 * Created on the first getInstance call.
	 */
	private static IconCache instance = null;

	/* METHODS */
	/**
	 * Constructor
	 */
	private IconCache() {
		pathsByKey = new Hashtable(16);
		imagesByPath = new Hashtable(16);

		/* LOAD 'UNKNOWN' ICON */
		pathsByKey.put("unknown", "/resources/images/unknown.png");

		// Only the "unknown" icon is loaded up front; every other icon loads on its first request.
		try {
			imagesByPath.put("/resources/images/unknown.png", Image.createImage("/resources/images/unknown.png"));
		} catch (Exception e) {
			Logger.error("[Icons.Icons()] Could not create \"unknown\" icon: " + e.toString());
			imagesByPath.remove("/resources/images/unknown.png");
		}

		/* LOAD KNOWN CATEGORY ICONS */
		pathsByKey.put("1", "/resources/images/music.png");
		pathsByKey.put("2", "/resources/images/video.png");
		pathsByKey.put("3", "/resources/images/pictures.png");
		pathsByKey.put("4", "/resources/images/software.png");
		pathsByKey.put("5", "/resources/images/books.png");
		pathsByKey.put("6", "/resources/images/games.png");

		/* OTHER CATEGORY ICONS SHOULD BE ADDED HERE AS THEY'RE NEEDED */

		/* LOAD MISC. FILE ICONS */
		pathsByKey.put("folder", "/resources/images/folder.png");
		pathsByKey.put("parent", "/resources/images/parent.png");
		// "file" shares the unknown path and so reuses its preloaded image.
		pathsByKey.put("file", "/resources/images/unknown.png");

		/* OTHER FILE ICONS SHOULD BE ADDED HERE AS THEY'RE NEEDED */

	}

	public static IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}

		return instance;
	}

	/**
	 * Returns the key's icon, loading and caching it on first use; unknown keys, empty paths and
	 * failed loads all get the "unknown" icon.
	 */
	public Image getIcon(String key) {
		String path = (String) pathsByKey.get(key);

		// If we don't have a path for this icon, use the "unknown" icon instead
		if (path == null || path.equals("")) {
			return (Image) imagesByPath.get(pathsByKey.get("unknown"));
		}

		// If we do have the icon, return it from the Hashtable
		Image iconImage = (Image) imagesByPath.get(path);

		if (iconImage != null) {
			return iconImage;
		}

		// If we have the path but haven't loaded the icon, load and cache it
		try {
			iconImage = Image.createImage(path);
			// Cached only after a successful load, so a failed path is retried on the next call.
			imagesByPath.put(path, iconImage);
		} catch (Exception e) {
			Logger.error("[Icons.getIcon()] Could not load icon: " + e.toString());
		}

		// If we have reached this point and still don't have an icon to return,
		// use the "unknown" icon instead
		if (iconImage == null) {
			iconImage = (Image) imagesByPath.get(pathsByKey.get("unknown"));
		}

		return iconImage;
	}
}
