package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * A TextBox that provides command handling and
 * field updates.
 */
final class CommandTextBox extends TextBox implements CommandListener
{
    private final Command cancelCommand;
    private final Command commitCommand;
    private final BaseScreen parentScreen;

    /**
     * Receives the text only when OK is chosen.
     */
    private final TextField resultSink;
    private final TextField inputSink;

    /**
     * Constructs the CommandTextBox.
     *
     * @param inputSink the TextField that initiated
     * this input
     *
     * @param screen the parent screen to return to after
     * input
     *
     * @param resultSink the TextField to update with the
     * text result
     *
     * @param title the title of the TextBox
     * @param text initial text for the TextBox
     * @param maxSize maximum size of the text
     * @param constraints input constraints (e.g., numeric,
     * password)
     */
    public CommandTextBox(TextField inputSink, BaseScreen screen, TextField resultSink,	String title, String text, int maxSize, int constraints)
    {
	// TextBox throws IllegalArgumentException if text is longer than maxSize, maxSize is not
	// positive, or constraints are invalid.
	super(title, text, maxSize, constraints);

	this.inputSink = inputSink;
	this.parentScreen = screen;
	this.resultSink = resultSink;

	// Create commands for this TextBox
	Theme theme = AppContext.getTheme();

	cancelCommand = new Command(theme.getCancelLabel(), Command.CANCEL, 1);
	// Cancel goes left
	addCommand(cancelCommand);

	commitCommand = new Command(theme.getOkLabel(), Command.OK, 2);
	// Commit goes right
	addCommand(commitCommand);

	// This box handles its own commands, so both commands return to parentScreen.
	setCommandListener(this);
    }

    /**
     * Handles command actions like OK and Cancel.
     *
     * @param command the triggered command
     * @param displayable the current displayable (should be
     * this TextBox)
     */
    public void commandAction(Command command, Displayable displayable)
    {
	// Transfer data back to the original TextField
	if(command == commitCommand) {
	    // Only the commit command copies the text. Cancel leaves resultSink as it was, and both
	    // paths show and refresh the parent.
	    resultSink.setText(getString());
	}
	// Return to the parent screen
	parentScreen.show();

	parentScreen.refresh();
    }
}
