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
     * The confirm boolean value.
     */
    private final boolean confirm;
    /**
     * Creates a new instance of execute action callback.
     *
     * @param midlet the midlet.
     * @param action the action code to run.
     * @param confirm the "confirm" boolean value, to be passed
     * to an action executor.
     */
    ExecuteActionCallback(DMMobile midlet, int action, boolean confirm) {
        this.midlet = midlet;
        this.action = action;
        this.confirm = confirm;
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
            // Button id 0 runs the action. confirm is passed on as executeAction's stacked flag.
            midlet.executeAction(action, confirm);
        }
        // pop the current screen
        if(!confirm) {
            // When confirm is false, executeActionWithConfirmation pushed this dialog, so it is
            // popped after either answer.
            DMMobile.getManager().popScreen();
        }
    }
}
