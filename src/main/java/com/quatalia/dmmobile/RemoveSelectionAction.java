package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Removes all the selected downloads from the selection.
 */
class RemoveSelectionAction implements MenuEntry {

    /**
     * The midlet.
     */
    private final DMMobile midlet;
    
    /**
     * Creates a new instance of remove selection menu item.
     *
     * @param midlet the midlet.
     */
    RemoveSelectionAction(DMMobile midlet) {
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
                LocalizationSupport.getMessage("menu.removeselection");
    }
    
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: executeAction deselects everything in the download list and then pops the
        // menu.
        midlet.executeAction(DMMobile.UI_REMOVE_SELECTION_ACTION, true);
    }
}
