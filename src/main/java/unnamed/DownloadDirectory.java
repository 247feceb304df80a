/*
 * Resolves where downloads are saved and keeps a file connection to that directory for disk-space
 * queries. The base directory comes lazily from a stored setting: either the literal "default" (a
 * Downloads folder on the memory card or the first file root) or a custom path. A separate, lazily
 * built table maps media file extensions to platform-specified video, music and image folders, and
 * getDirectoryForType falls back to the base directory when an extension has no entry. All state
 * is static and shared, and after cleanUp the size queries return -1.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

/**
 * Tracks downloads directory settings.
 */
public class DownloadDirectory {
  // The connection to the current download directory.
  private static FileConnection directoryConnection = null;

  // Mapping of media file extensions to directories.
  private static Hashtable mediaDirectories = null;

  // The download directory path-as-URL.
  private static String directoryPath = null;
  /**
   * Cached result of getDefaultDirectory; computed once and never reset.
   */
  private static String defaultDirectory = null;

  private static void initDefaultDirectory() {
    String dirPath = getDefaultDirectory();
    // The connection is kept so getAvailableSize and getTotalSize can query the file system
    // holding the directory.
    directoryConnection = FileUtils.createDirectory(dirPath);
    directoryPath = dirPath;
  }

  public static String getDefaultDirectory() {
    if (defaultDirectory == null) {
      String cardDirName = System.getProperty("fileconn.dir.memorycard");
      String defaultDirName = null;

      if (cardDirName != null) {
        defaultDirName = cardDirName + "Downloads" +
             FileUtils.getSeparator();
      }
      else {
        defaultDirName = "file://" + FileUtils.getSeparator() +
             FileUtils.getFirstRootDirectory() +
             "Downloads" + FileUtils.getSeparator();
      }

      defaultDirectory = defaultDirName;
    }

    return defaultDirectory;
  }

  public static String getDirectoryPath() {
    // Null until the setting is first loaded, so the first caller triggers loadDirectorySetting,
    // which also opens the directory connection.
    if (directoryPath == null) {
      loadDirectorySetting();
    }

    return directoryPath;
  }

  public static Enumeration getMediaPaths() {
    if (mediaDirectories == null) {
      buildMediaDirectories();
    }

    return mediaDirectories.elements();
  }

  public static String getDirectoryForType(String filename) {
    if (mediaDirectories == null) {
      buildMediaDirectories();
    }

    // Get the extension.
    String extension = FileUtils.getFileExtension(filename);
    // A miss, for an extension outside all three media lists or whose platform folder property was
    // absent, falls through to the base download directory.
    String extDir = (String) mediaDirectories.get(extension);

    if (extDir != null) {
      return extDir;
    }

    // Else return default directory.
    return getDirectoryPath();
  }

  public static void setDirectoryPath(String dirPath) {
    directoryConnection =
         FileUtils.createDirectory(FileUtils.ensureTrailingSeparator(dirPath));
    // Both the created directory and the stored path carry a trailing separator, so callers can
    // append a file name directly.
    directoryPath = FileUtils.ensureTrailingSeparator(dirPath);
  }

  public static void loadDirectorySetting() {
    // Retrieve downloads directory.
    String dirSetting = ProgramOptions.getInstance().getString("downloads.directory");

    // Only the exact string "default" selects the computed default; any other value is treated as
    // a directory path.
    if (dirSetting.equals("default")) {
      initDefaultDirectory();
    }
    else {
      setDirectoryPath(dirSetting);
    }
  }

  public static long getAvailableSize() {
    if (MiscUtils.getPlatform().indexOf("Z770i") != -1) {
      // On platforms whose name contains this model string, the reported size is masked to its low
      // 32 bits and read as unsigned, e.g. a reported -1 becomes 4294967295; elsewhere the value
      // is returned unchanged. Both branches give -1 when no connection is open.
      return directoryConnection != null ?
           directoryConnection.availableSize() & 0xFFFFFFFFL : -1;
    }
    else {
      return directoryConnection != null ?
           directoryConnection.availableSize() : -1;
    }
  }

  public static long getTotalSize() {
    if (MiscUtils.getPlatform().indexOf("Z770i") != -1) {
      // Same 32-bit unsigned masking and -1 convention as getAvailableSize.
      return directoryConnection != null ?
           directoryConnection.totalSize() & 0xFFFFFFFFL : -1;
    }
    else {
      return directoryConnection != null ?
           directoryConnection.totalSize() : -1;
    }
  }

  public static void cleanUp() {
    if (directoryConnection == null) {
      return; // Exit early.
    }

    try {
      directoryConnection.close();
      // Cleared only after a successful close; if close throws, the field keeps the old connection
      // and only a warning is logged.
      directoryConnection = null;
    }
    catch (Exception ex) {
      Logger.warning("[DownloadDirectory.cleanUp()] Error cleaning up: " +
           ex.toString());
    }
  }

  // Build mapping of file extensions to directory paths.
  private static void buildMediaDirectories() {
    String cardDirName = System.getProperty("fileconn.dir.memorycard");
    String videosDirName = System.getProperty("fileconn.dir.videos");
    String musicDirName = System.getProperty("fileconn.dir.music");
    String imagesDirName = System.getProperty("fileconn.dir.graphics");

    try {
      if (cardDirName != null) {
        // Number of leading slash-terminated segments stripped from each media path before it is
        // re-rooted on the memory card; one vendor string in the lowercased platform name selects
        // 5, and all others select 4.
        int offset = -1;
        String phone = MiscUtils.getPlatform();

        if (phone.toLowerCase().indexOf("nokia") != -1) {
          offset = 5;
        }
        else {
          offset = 4;
        }

        String musicOffset = MiscUtils.skipPathSegments(musicDirName, offset);
        String videosOffset = MiscUtils.skipPathSegments(videosDirName, offset);
        String imagesOffset = MiscUtils.skipPathSegments(imagesDirName, offset);
        musicDirName = (musicOffset != null) ? cardDirName + musicOffset : musicDirName;
        videosDirName = (videosOffset != null) ? cardDirName + videosOffset : videosDirName;
        imagesDirName = (imagesOffset != null) ? cardDirName + imagesOffset : imagesDirName;
      }
    }
    catch (Exception ex) {
      // Just use the original paths.
    }

    // Seed the hashtable.
    mediaDirectories = new Hashtable();

    String[] extensions = null;

    // Build video directories. Do this first, so that the other directories
    // will override any colliding extensions.
    if (videosDirName != null) {
      extensions = FileUtils.getVideoExtensions();

      for (int i = 0; i < extensions.length; i++) {
        // Later puts replace earlier ones for the same key, so on a collision images win over
        // music and music wins over videos.
        mediaDirectories.put(extensions[i], videosDirName);
      }
    }

    // Build music directories.
    if (musicDirName != null) {
      extensions = FileUtils.getAudioExtensions();

      for (int i = 0; i < extensions.length; i++) {
        mediaDirectories.put(extensions[i], musicDirName);
      }
    }

    // Build image directories.
    if (imagesDirName != null) {
      extensions = FileUtils.getImageExtensions();

      for (int i = 0; i < extensions.length; i++) {
        mediaDirectories.put(extensions[i], imagesDirName);
      }
    }
  }
}
