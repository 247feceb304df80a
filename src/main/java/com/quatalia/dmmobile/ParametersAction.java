package com.quatalia.dmmobile;

import unnamed.CommandItem;
import unnamed.LocalizationSupport;

/**
 * Displays parameters of the download.
 */
class ParametersAction implements CommandItem {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of display parameters action.
     *
     * @param midlet the midlet.
     */
    ParametersAction(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return LocalizationSupport.getMessage("menu.download.parameters");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Stacked true: with no target download executeAction only pops the menu; otherwise it
        // shows the form.
        midlet.executeAction(DMMobile.UI_PARAMS_ACTION, true);
    }
    /**
     * Executes this menu action quietly (that is,
     * without displaying any intermediate dialogs).
     */
    public void executeQuietly() {
        // Stacked false: the form is pushed on the screen manager's stack, and nothing is popped.
        midlet.executeAction(DMMobile.UI_PARAMS_ACTION, false);
    }
}
