/*
 * Collects a name, e-mail address, message and a send-data checkbox, and posts them as a
 * plain-text report over HTTP. The send soft key calls sendFeedback, which stores the name and
 * e-mail in ProgramOptions and pushes a WaitScreen holding a FeedbackCallback for this screen. The
 * static sendFromScreen lets other classes run the private doSendFeedback, which builds the report
 * and reads the server response. The stored name and e-mail come back as the field defaults the
 * next time this screen is built.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class FeedbackScreen extends ItemList
{
	/** Field containing the contents of the 'username' entry. */
	private TextField nameField = new TextField();

	/** Field containing the contents of the 'email' address
	    entry. */
	private TextField emailField = new TextField();

	/** Field containing the contents of the 'comments' entry. */
	private TextField messageField = new TextField();

	/** Whether to send directory, options, and other
	    information. */
	private CheckListItem sendDataOption = new CheckListItem();

	private ProgramOptions options = ProgramOptions.getInstance();


	public FeedbackScreen()
	{
	    setSoftKeys(LocalizationSupport.getMessage("cmd.back"), LocalizationSupport.getMessage("cmd.send"));
	    setTitle(LocalizationSupport.getMessage("window.feedback.title"));

	    nameField.setLabel(LocalizationSupport.getMessage("window.feedback.name"));
	    // Filled from the values that sendFeedback saved on an earlier send, so the user need not
	    // retype them.
	    if(options.hasOption("debug.username")) {
		nameField.setText(options.getString("debug.username"));
	    }
	    addItem(nameField);

	    emailField.setLabel(LocalizationSupport.getMessage("window.feedback.email"));
	    if(options.hasOption("debug.email")) {
		emailField.setText(options.getString("debug.email"));
	    }
	    addItem(emailField);

	    messageField.setLabel(LocalizationSupport.getMessage("window.feedback.message"));
	    messageField.setMaxLength(2048);
	    addItem(messageField);

	    sendDataOption.setText(LocalizationSupport.getMessage("window.feedback.senddata"));
	    sendDataOption.setChecked(true);
	    addItem(sendDataOption);
	}


	private void sendFeedback()
	{
	    // Saving before the WaitScreen is pushed keeps the entries even if the send later fails.
	    options.setString("debug.username", nameField.getText());
	    options.setString("debug.email", emailField.getText());

	    DMMobile.getScreenManager().pushScreen(new WaitScreen(LocalizationSupport.getMessage("window.sendfeedback.title"), LocalizationSupport.getMessage("msg.wait.sendfeedback"), null, LocalizationSupport.getMessage("cmd.hide"), new FeedbackCallback(this), true));
	}



	/**
	 * Encodes the text as UTF-8 bytes. If encoding or writing throws, it prints the text with the
	 * platform's default encoding instead.
	 */
	private void writeText(PrintStream printStream,	String text)
	{
	    try {
		printStream.write(text.getBytes("UTF-8"));
	    }
	    catch(Exception ignored) {
		printStream.print(text);
	    }
	}

	private void writeLine(PrintStream printStream,	String text)
	{
	    writeText(printStream, text);
	    printStream.println();
	}

	private void doSendFeedback()
	{
	    HttpConnection httpConnection = null;
	    PrintStream printStream = null;

	    String url = ProgramOptions.getInstance().getDefaultString("debug.sendlogurl");
	    try {
		// The URL comes from the default options only, so a user-set value for this key is not
		// used here.
		httpConnection = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));

		httpConnection.setRequestMethod(HttpConnection.POST);
		HandlerUI.Request(httpConnection);

		OutputStream outputStream = httpConnection.openOutputStream();
		printStream = new PrintStream(outputStream);

		String message = messageField.getText();

		// The first line is a summary: the platform and application version in brackets, then at
		// most the first 79 characters of the message.
		printStream.print("[" + System.getProperty("microedition.platform") + ", " + DMMobile.getVersion() + "] ");
		writeText(printStream, message.substring(0, Math.min(79, message.length())));
		// Adds "..." only when the message has 80 or more characters. For 100 characters, min(79,
		// 99) is 79, so "..." is printed. For 79 characters, min(79, 78) is 78, so nothing is
		// printed. An empty message gives -1, so nothing is printed.
		printStream.println((Math.min(79, message.length() - 1) == 79) ? "..." : "");

		printStream.println("Name: ");
		writeLine(printStream, nameField.getText());
		printStream.println("E-mail: ");
		writeLine(printStream, emailField.getText());
		printStream.println("Message:");
		writeLine(printStream, message);

		if(sendDataOption.isChecked()) {
		    printStream.println();
		    printStream.println("System info:\n");

		    String[] sysInfo = MiscUtils.getSystemInfo();
		    for(int i = 0; i < sysInfo.length; i++) {
			writeLine(printStream, sysInfo[i]);
		    }

		    printStream.println("\nOptions:\n");
		    ProgramOptions.getInstance().exportTo(printStream);

		    printStream.println("\nDirectories:\n");
		    printStream.print("Default directory: ");
		    writeLine(printStream, DownloadDirectory.getDirectoryPath());
		    printStream.print("Special directories: ");

		    String mediaPath;
		    Enumeration mediaPaths = DownloadDirectory.getMediaPaths();
		    // Used as a set, so a path that is reported more than once is written only once.
		    Hashtable shownPaths = new Hashtable();
		    while(mediaPaths.hasMoreElements()) {
			mediaPath = (String) mediaPaths.nextElement();
			if(!shownPaths.containsKey(mediaPath)) {
			    writeText(printStream, mediaPath + " ");
			    shownPaths.put(mediaPath, new Object());
			}
		    }

		    printStream.println("\n\nDirectory version: " + DMMobile.getDirectory().getVersion());
		    printStream.println();
		    printStream.println("Log records:\n");
		    if(Logger.getLogWriter() instanceof RmsLogWriter) {
			((RmsLogWriter) Logger.getLogWriter()).writeAllRecords(outputStream);
		    }
		}

		// Reading the response code finishes the request. Any status outside 200–299 becomes an
		// IOException; for example, 404 / 100 gives 4. The catch below wraps it in an AppException
		// along with every other failure.
		if(httpConnection.getResponseCode() / 100 != 2) {
		    throw new IOException("Server response: " + httpConnection.getResponseMessage());
		}
	    }
	    catch(Exception e) {
		throw new AppException(e, "FeedbackScreen", "doSendFeedback", "Could not send feedback to " + url, 0);
	    }
	    finally {
		// The stream and the connection are closed in separate try blocks, so a failure while
		// closing the stream still lets the connection close.
		try {
		    if(printStream != null) {
			printStream.close();
		    }
		}
		catch(Exception e) {
		    Logger.error("[FeedbackScreen.doSendFeedback()] Cleanup: " + e.toString());
		}

		try {
		    if(httpConnection != null) {
			httpConnection.close();
		    }
		}
		catch (Exception e) {
		    Logger.error("[FeedbackScreen.doSendFeedback()] Cleanup: " + e.toString());
		}
	    }
	}


	protected void onRightSoftKey()
	{
	    sendFeedback();
	}

	protected void onLeftSoftKey()
	{
	    DMMobile.getScreenManager().popScreen();
	    super.onLeftSoftKey();
	}


	/**
	 * Gives classes outside this one a way to call the private doSendFeedback.
	 */
	static void sendFromScreen(FeedbackScreen screen)
	{
	    screen.doSendFeedback();
	}
}
