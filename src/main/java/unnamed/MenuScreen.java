package unnamed;

/**
 * MenuScreen displays a menu screen with a set of selectable menu entries or
 * submenus
 */
public class MenuScreen extends ItemList {

	/**
	 * The owner
	 */
	protected BaseScreen owner;

	/**
	 * Initializes the MenuScreen (no title)
	 */
	public MenuScreen() {
		// Initialize
		setSpacing(0);
		// Without an owner only the OK soft key is shown.
		setSoftKeys(null, AppContext.getTheme().getOkLabel());
	}

	/**
	 * Initializes the MenuScreen with a title
	 * 
	 * @param title the title of the MenuScreen.
	 * @param ownerForm owner for the MenuScreen.
	 */
	public MenuScreen(String title, BaseScreen ownerForm) {
		// setOwner below replaces these soft keys, adding Cancel when ownerForm is non-null.
		this();

		// Save the owner
		this.owner = ownerForm;

		// Set the title of the menu
		setTitle(title);

		setOwner(ownerForm);
	}

	/**
	 * Sets the owner, calling this changes the left soft label to "Cancel", if
	 * the new owner is NULL the left soft label is cleared
	 * 
	 * @param owner for the menu
	 */
	public void setOwner(BaseScreen owner) {
		this.owner = owner;

		// Set the soft keys
		Theme theme = AppContext.getTheme();
		setSoftKeys((owner == null) ? null : theme.getCancelLabel(), theme.getOkLabel());
	}

	/**
	 * Adds an item to the menu.
	 * 
	 * @param menuItem the menu item.
	 */
	public void addItem(MenuEntry menuItem) {
		addItem(new ChoiceItem(menuItem));
	}

	/**
	 * Adds a submenu to the menu and changes it's appearance to look like a
	 * submenu
	 * 
	 * @param subMenu the menu item.
	 */
	public void addSubmenu(MenuScreen subMenu) {
		addItem(new ChoiceItem(subMenu, true));
	}

	/**
	 * With an owner, loading returns to it; without one only the superclass runs.
	 */
	protected void onLeftSoftKey() {
		// Return to the owner
		if(owner != null){
			owner.show();
		}		
		super.onLeftSoftKey();
	}

	protected void onRightSoftKey() {
		// The selected item is activated before the superclass unload.
		activateItem(getSelectedIndex());
		super.onRightSoftKey();
	}

	protected void onKeyPressed(int keyCode) {
		boolean bFirstItem = false;
		boolean bLastItem = false;

		// Check if we are at the end of the menu
		if (keyCode == -6) {
			// Both checks read the selection before ItemList moves it, so the wrap can be
			// detected; e.g. with 5 items, -6 at index 4 ends at 0 and -1 at index 0 ends at 4.
			bLastItem = (getSelectedIndex() == getItemCount() - 1);
		} else if (keyCode == -1) {
			// A single-item menu does not wrap on -1.
			bFirstItem = (getSelectedIndex() == 0 && getItemCount() > 1);
		}

		// Just let ItemList process these
		super.onKeyPressed(keyCode);

		// If we were at the end, we have to move up the length of the menu
		if (bLastItem) {
			setSelectedIndex(0); // Set directly
		} else if (bFirstItem) {
			setSelectedIndex(getItemCount() - 1); // Set directly
		}
	}

	private void activateItem(int selectedItemIdx) {
		// Activate the selected item
		BaseComponent item = getItem(selectedItemIdx);
		// Items that are not ChoiceItems are ignored.
		if (item instanceof ChoiceItem) {
			ChoiceItem choiceItem = (ChoiceItem) item;
			setSelectedIndex(selectedItemIdx); // Set directly
			choiceItem.select();
		}
	}
}
