package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Selects all downloads in the current view.
 */
class SelectAllAction implements MenuEntry {

    /**
     * The midlet.
     */
    private final DMMobile midlet;
    
    /**
     * Creates a new instance of select all menu item.
     *
     * @param midlet the midlet.
     */
    SelectAllAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public
    String getLabel() {
        return
                LocalizationSupport.getMessage("menu.selectall");
    }
    
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: executeAction pops the menu after updating the download list.
        midlet.executeAction(DMMobile.UI_SELECT_ALL_ACTION, true);
    }
}
