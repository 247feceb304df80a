package com.quatalia.dmmobile;

import unnamed.ButtonListener;

/**
 * The execute action callback.
 */
class ExecuteActionCallback implements ButtonListener {
    /**
     * The midlet.
     */
    private final DMMobile midlet;
    /**
     * The action code to run.
     */
    private final int action;
    /**
     * The stacked flag for executeAction.
     */
    private final boolean stacked;
    /**
     * Creates a new instance of execute action callback.
     *
     * @param midlet the midlet.
     * @param action the action code to run.
     * @param stacked the stacked flag, to be passed
     * to an action executor.
     */
    ExecuteActionCallback(DMMobile midlet, int action, boolean stacked) {
        this.midlet = midlet;
        this.action = action;
        this.stacked = stacked;
    }
    /**
     * Performs action, that is associated with the given button.
     *
     * @param id the id of the associated button.
     * @param value the value, associated with the instance.
     */
    public void onClick(int id, Object value) {
        // yes
        if(id == 0) {
            // Button id 0 runs the action.
            midlet.executeAction(action, stacked);
        }
        // pop the current screen
        if(!stacked) {
            // When stacked is false, executeActionWithConfirmation pushed this dialog, so it is
            // popped after either answer.
            DMMobile.getManager().popScreen();
        }
    }
}
