/*
 * Directory row for one category; activating it pushes a new DirectoryScreen for that category
 * onto the screen manager, above the current screen.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

class CategoryAlert extends ActionAlert {
	private final DirectoryScreen holder;

	private final DirectoryCategory category;

	CategoryAlert(DirectoryScreen holder, String heading, String content, String iconId, Object context, DirectoryCategory category) {
		super(heading, content, iconId, context);

		this.holder = holder;
		this.category = category;
	}

	public void activate() {
		DirectoryScreen scr = new DirectoryScreen(category);
		DMMobile.getScreenManager().pushScreen(scr);
	}
}
