package com.quatalia.dmmobile;

import unnamed.LocalizationSupport;
import unnamed.MenuEntry;

/**
 * Displays a feedback screen.
 */
class FeedbackMenuItem implements MenuEntry {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * Creates a new instance of feedback menu item.
     *
     * @param midlet the midlet.
     */
    FeedbackMenuItem(DMMobile midlet) {
        this.midlet = midlet;
    }
    /**
     * Returns the caption of this menu item.
     *
     * @return the caption.
     */
    public String getLabel() {
        return
                LocalizationSupport.getMessage("menu.feedback");
    }
    /**
     * Executes this menu action.
     */
    public void execute() {
        // Passes stacked true, so a fresh feedback screen is shown with show() instead of being
        // pushed on the screen manager's stack.
        midlet.executeAction(DMMobile.UI_FEEDBACK_ACTION, true);
    }
}
