/*
 * List row that gives featured directory categories and files their own text color, reading the
 * featured flag from the row's value.
 */
package unnamed;

public abstract class ActionAlert extends ListItem {
	/**
	 * Only DirectoryCategory and DirectoryFile values carry the flag; a null value or any other
	 * type counts as not featured.
	 */
	private boolean isFeatured() {
		Object context = getValue();

		if (context == null) {
			return false;
		}
		else if (context instanceof DirectoryCategory) {
			return ((DirectoryCategory) context).isFeatured();
		}
		else if (context instanceof DirectoryFile) {
			return ((DirectoryFile) context).isFeatured();
		}
		else {
			return false;
		}
	}

	public ActionAlert(String heading, String content, String iconId, Object context) {
		super(heading, content, iconId, context);
	}

	protected int getTextColor(Theme theme, boolean selected) {
		// Selected items use the background color; featured entries
		// get their own highlight color.
		return selected ? theme.getBackgroundColor() :
			(isFeatured() ? 0x1F432D : super.getTextColor(theme, selected));
	}
}
