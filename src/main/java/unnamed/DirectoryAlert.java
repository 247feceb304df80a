/*
 * Directory row for a single file; activating it pushes a new DirectoryFileScreen for that file
 * onto the screen manager's stack.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

class DirectoryAlert extends ActionAlert {
	private final DirectoryScreen directoryHolder;

	private final DirectoryFile item;

	DirectoryAlert(DirectoryScreen directoryHolder, String heading, String content, String iconId, Object context, DirectoryFile item) {
		super(heading, content, iconId, context);

		this.directoryHolder = directoryHolder;
		this.item = item;
	}

	public void activate() {
		DirectoryFileScreen scr = new DirectoryFileScreen(item);
		DMMobile.getScreenManager().pushScreen(scr);
	}
}
