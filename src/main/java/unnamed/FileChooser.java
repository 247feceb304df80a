package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * File chooser screen. Creates a button listener callback when a file is
 * chosen, which will contain the full file name and path.
 */
public class FileChooser extends ItemList {
  private ButtonListener chooserListener = null;
  private FileConnection currentFolder = null;

  // Common setup for the public constructor.
  private FileChooser() {
    super();
    setSpacing(0);
    setSoftKeys(LocalizationSupport.getMessage("cmd.cancel"),
                LocalizationSupport.getMessage("cmd.choose"));
  }

  /**
   * A null or empty filename leaves the title unchanged. The listener is required.
   */
  public FileChooser(String filename, ButtonListener listener) {
    this();

    if (listener == null) {
      throw new NullPointerException("[FileChooser.FileChooser()] Null pointer");
    }

    chooserListener = listener;

    // Change the title.
    if (filename != null && !filename.equals("")) {
      setTitle(FileUtils.getDirectoryBaseName(filename) + "/");
    }

    // Display the folder.
    openFolder(filename);
  }

  private void notifyFileChosen(String filename) {
    // Build the full path.
    String fullPath = null;

    if (currentFolder == null) {
      fullPath = "file:///" + filename;
    }
    else {
      fullPath = currentFolder.getURL() + filename;
    }

    // Notify listener.
    chooserListener.onClick(0,
                          fullPath);
  }

  // Public API.
  public void openFolder(String fileName) {
    clearItems();
    (new StarterThread(this, fileName)).start();
  }

  // Very simple/shoddy folder check, but it'll do.
  private boolean isFolderEntry(String entry) {
    // Folder entries end with "/"; ".." also counts as a folder.
    if ((entry != null && entry.endsWith("/")) || entry.equals("..")) {
      return true;
    }

    return false;
  }

  private boolean isAtRoot() {
    if (currentFolder != null) {
      String path = currentFolder.getURL();
      path = path.substring(path.indexOf("///") + 3);
      return (path.indexOf("/") == path.length() - 1);
    }

    return false;
  }

  /**
   * The old connection is closed before the next one is opened. A null or empty folder shows the
   * list of roots.
   */
  private void setFolder(String folder) {
    // Just to be on the safe side...
    try {
      if (currentFolder != null) {
        currentFolder.close();
        currentFolder = null;
      }

      if (folder != null && !folder.equals("")) {
        currentFolder = (FileConnection) Connector.open(folder, Connector.READ);
        showFolderContents();
      }
      else {
        // We were probably requested to display the root list.
        rebuildLayout();
      }
    }
    catch (IOException ex) {
      Logger.error("[FolderChooser.doSetFolder()] I/O error: " +
                       ex.toString());
    }
  }

  /**
   * From the root list this opens the chosen root. ".." at a root goes back to the root list;
   * anywhere else dirName is resolved relative to the current folder.
   */
  private void changeDirectory(String dirName) {
    try {
      if (currentFolder == null) {
        currentFolder = (FileConnection) Connector.open("file:///" + dirName,
                                                        Connector.READ);
        showFolderContents();
      }
      else if (isAtRoot() && dirName.equals("..")) {
        currentFolder.close();
        currentFolder = null;
        rebuildLayout();
      }
      else {
        currentFolder.setFileConnection(dirName);
        showFolderContents();
      }
    }
    catch (IOException ex) {
      Logger.error("[FolderChooser.doCd()] IO Error: " + ex.toString());
    }
    catch (SecurityException ex) {
      Logger.error("[FolderChooser.doCd()] Access denied: " + ex.toString());
    }
  }

  private void goToFolder(String directory) {
    // Clear the items list.
    clearItems();
    (new WorkerThread(this, directory)).start();
  }

  /**
   * Only folders are listed; files are skipped. ".." comes first when the list is inside a folder.
   */
  private void addFolderEntries(Enumeration entries, boolean drawDotDot) {
    if (drawDotDot) {
      addItem(new FileItemCommand(this, "..", "folder"));
    }

    String entry = null;

    while (entries.hasMoreElements()) {
      entry = (String) entries.nextElement();

      // Do we have a folder?
      if (isFolderEntry(entry)) {
        // Add the file item to the list.
        addItem(new FileItemCommand(this, entry, "folder"));
      }
    }

    refresh();
  }

  private void rebuildLayout() {
    // Reset title.
    setTitle(null);

    // Rebuild the contents panel.
    try {
      Enumeration roots = FileSystemRegistry.listRoots();
      addFolderEntries(roots, false);
    }
    catch (SecurityException ex) {
      Logger.error("[FolderChooser.showFolder()] Access denied: " +
                       ex.toString());
    }
  }

  private void showFolderContents() {
    // Set the title.
    setTitle(FileUtils.getDirectoryBaseName(currentFolder.getURL()) + "/");

    // Fill in the layout.
    try {
      Enumeration entries = currentFolder.list();
      addFolderEntries(entries, true);
    }
    catch (SecurityException ex) {
      Logger.error("[FolderChooser.showFolder()] Access denied: " +
                       ex.toString());
    }
    catch (IOException ex) {
      Logger.error("[FolderChooser.showFolder()] IO error: " +
                       ex.toString());
    }
  }

  /**
   * Choosing ".." reports the current folder itself.
   */
  protected void onRightSoftKey() {
    super.onRightSoftKey();

    String filename = (String) ((ListItem) getItem(getSelectedIndex())).getValue();

    // Check if we're at the top. If so, return an empty string.
    if (filename.equals("..")) {
      notifyFileChosen("");
    }
    else {
      notifyFileChosen(filename);
    }
  }

  protected void onLeftSoftKey() {
    super.onLeftSoftKey();

    // Return to the previous screen.
    DMMobile.getScreenManager().popScreen();
  }

  /**
   * Every key repeat is also handled as a key press.
   */
  protected void onKeyRepeated(int code) {
    super.onKeyRepeated(code);
    onKeyPressed(code);
  }

  // Accessors for the worker threads and file items.
  static void changeDirectoryOf(FileChooser chooser, String dirName) {
    chooser.changeDirectory(dirName);
  }

  static void setFolderOf(FileChooser chooser, String folder) {
    chooser.setFolder(folder);
  }

  static boolean isFolderEntryOf(FileChooser chooser, String entry) {
    return chooser.isFolderEntry(entry);
  }

  static void goToFolderOf(FileChooser chooser, String directory) {
    chooser.goToFolder(directory);
  }

  static void notifyFileChosenOf(FileChooser chooser, String filename) {
    chooser.notifyFileChosen(filename);
  }
}
