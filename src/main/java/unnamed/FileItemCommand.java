package unnamed;

/**
 * Special list item made to get the selection from the user.
 *
 */
class FileItemCommand extends ListItem
{
	private final FileChooser owner;
	
	FileItemCommand(FileChooser owner, String label, String iconId)
	{
		// The label is stored as the item's value, and activate reads it back.
		super(label, null, iconId, label);
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ListItem#activate()
	 */
	public void activate()
	{
		final String path = (String) getValue();
		
		// A null value is ignored; a folder is opened, and anything else is reported as the chosen
		// file.
		if (path != null)
		{
			if (FileChooser.isFolderEntryOf(owner, path))
				FileChooser.goToFolderOf(owner, path);
			else
				FileChooser.notifyFileChosenOf(owner, path);
		}
	}
}
