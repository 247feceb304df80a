/*
 * Static helpers for user-agent construction, an in-place integer sort, record store size queries,
 * a system-information report, length-prefixed Hashtable serialization, dotted version comparison,
 * path segment skipping, and locale-based message and URL selection. Most methods are independent.
 * The only shared state is the user-agent string set by initUserAgent. getSystemInfo combines
 * record store sizes from this class with file system sizes from DownloadDirectory.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.content.Registry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A few utility routines.
 */
public class MiscUtils {
  // MIDlet's user agent string.
  private static String userAgent = null;

  private static String buildDefaultUserAgent() {
    return "MIDlet (Profile/" +
         System.getProperty("microedition.profiles") + " Configuration/" +
         System.getProperty("microedition.configuration") + "Locale: " +
         System.getProperty("microedition.locale") + ")";
  }

  public static String getUserAgent() {
    // Until initUserAgent has run, a generic string without the MIDlet name and version is rebuilt
    // on every call.
    return userAgent != null ? userAgent : buildDefaultUserAgent();
  }

  public static void initUserAgent(MIDlet midlet) {
    if (midlet == null) {
      throw new NullPointerException("[MiscUtils.initUserAgentString] Null pointer");
    }

    // Name and version come from the application descriptor; the rest matches the default agent.
    userAgent =
         midlet.getAppProperty("MIDlet-Name") + " " +
         midlet.getAppProperty("MIDlet-Version") + " (Profile/" +
         System.getProperty("microedition.profiles") + " Configuration/" +
         System.getProperty("microedition.configuration") + "Locale: " +
         System.getProperty("microedition.locale") + ")";
  }

  public static void sortIntArray(int[] nums, boolean ascending) {
    // End early if the array is empty or only has one element.
    if (nums.length <= 1) {
      return;
    }

    int temp;

    // Simple bubble sort.
    for (int i = 0; i < nums.length - 1; i++) {
      // Each outer pass walks from the end toward index i, swapping adjacent out-of-order pairs,
      // so after pass i the smallest (ascending) or largest (descending) remaining value sits at
      // i. Example, ascending [3,1,2]: pass 0 gives [1,3,2], and pass 1 gives [1,2,3]. The
      // caller's array is changed in place.
      for (int j = nums.length - 1; j > i; j--) {
        if (ascending) {
          if (nums[j] < nums[j - 1]) {
            // Swap positions.
            temp = nums[j - 1];
            nums[j - 1] = nums[j];
            nums[j] = temp;
          }
        }
        else {
          if (nums[j] > nums[j - 1]) {
            // Swap positions.
            temp = nums[j - 1];
            nums[j - 1] = nums[j];
            nums[j] = temp;
          }
        }
      }
    }
  }

  public static int getRMSSize(String name) {
    RecordStore store = null;

    try {
      // The false argument means a missing store is not created; that case throws and ends in -1.
      store = RecordStore.openRecordStore(name, false);
      // The finally block still closes the store after this return value is computed.
      return store.getSize();
    }
    catch (Exception ex) {
      Logger.error("[MiscUtils.getRMSSize()] Error: " + ex.toString());
    }
    finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception ex) {
        Logger.error("[MiscUtils.getRMSSize()] Cleanup: " + ex.toString());
      }
    }

    // Reached only when opening or sizing the store failed.
    return -1;
  }

  public static int getRMSAvailable(String name) {
    RecordStore store = null;

    try {
      store = RecordStore.openRecordStore(name, false);
      // Same open, query and close pattern as getRMSSize, returning -1 on failure.
      return store.getSizeAvailable();
    }
    catch (Exception ex) {
      Logger.error("[MiscUtils.getRMSAvailable()] Error: " + ex.toString());
    }
    finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception ex) {
        Logger.error("[MiscUtils.getRMSSize()] Cleanup: " + ex.toString());
      }
    }

    return -1;
  }

  public static String[] getSystemInfo() {
    // Lines go into a 100-slot buffer, and only the filled prefix is copied out at the end, so the
    // result has exactly count entries.
    String[] info = new String[100];
    int count = 0;

    info[count++] = "Platform: " + System.getProperty("microedition.platform");
    info[count++] = "Configuration: " + System.getProperty("microedition.configuration");
    info[count++] = "Profile: " + System.getProperty("microedition.profiles");
    info[count++] = "Locale: " + System.getProperty("microedition.locale");
    info[count++] = "FC API: " + System.getProperty("microedition.io.file.FileConnection.version");
    info[count++] = "CHAPI: " + System.getProperty("microedition.chapi.version");

    // The suffix line is added only when the content handler API is reported as supported, so
    // Registry is not called otherwise.
    if (FileUtils.isChapiSupported()) {
      // Get supported handler types.
      String handlerSuffixes = "";

      String[] suffixes =
        Registry.getRegistry(DMMobile.getMidlet().getClass().getName()).getSuffixes();

      for (int i = 0; i < suffixes.length; i++) {
        handlerSuffixes += " " + suffixes[i];
      }

      info[count++] = "Supported content handler suffixes: " + handlerSuffixes;
    }

    String[] recordStores = RecordStore.listRecordStores();

    if (recordStores != null) {
      for (int i = 0; i < recordStores.length; i++) {
        // Each store is opened twice, once per query, and a failed query shows up as a formatted
        // -1.
        int storeSize = getRMSSize(recordStores[i]);
        int storeAvailable = getRMSAvailable(recordStores[i]);

        info[count++] = "Record store: " + recordStores[i] +
             " (Size: " + Formatter.format(storeSize) +
             ", Free: " + Formatter.format(storeAvailable) + ")";
      }
    }

    // Sizes come from the download directory connection, so they read -1 until that directory has
    // been loaded; each line shows the formatted and the raw figure.
    info[count++] = "File system size: " +
         Formatter.format(DownloadDirectory.getTotalSize()) +
         " (" + DownloadDirectory.getTotalSize() + ")";

    info[count++] = "File system free: " +
         Formatter.format(DownloadDirectory.getAvailableSize()) +
         " (" + DownloadDirectory.getAvailableSize() + ")";

    String[] retval = new String[count];
    System.arraycopy(info, 0, retval, 0, count);
    return retval;
  }

  public static void writeHashtableToStream(DataOutputStream output,
        Hashtable table) throws IOException {

    if (output == null || table == null) {
      throw new IllegalArgumentException("[MiscUtils.writeHashtableToStream()] " +
           "Null argument");
    }

    // Write number of hashtable entries first.
    output.writeInt(table.size());

    Enumeration keys = table.keys();
    String key;
    String value;

    // Write each key/value pair.
    while (keys.hasMoreElements()) {
      // Keys and values are cast to String, so any other type in the table throws
      // ClassCastException. The count written first tells readHashtableFromStream how many pairs
      // follow.
      key = (String) keys.nextElement();
      value = (String) table.get(key);
      output.writeUTF(key);
      output.writeUTF(value);
    }
  }

  private static int parseVersion(String version) {
    String[] nums = Formatter.split(version, ".");
    int num = 0;
    int mod = 1;

    // Parts are weighted by powers of 100 from the right, e.g. "1.2.3" gives 3 + 2*100 + 1*10000 =
    // 10203, and "1.10" gives 110, above "1.9" at 109.
    for (int i = nums.length - 1; i >= 0; i--) {
      num += mod * Integer.parseInt(nums[i]);
      mod *= 100;
    }

    return num;
  }

  public static int compareVersions(String v1, String v2) {
    try {
      int version1 = parseVersion(v1);
      int version2 = parseVersion(v2);

      if (version1 > version2) {
        return 1;
      }

      if (version1 < version2) {
        return -1;
      }

      return 0;
    }
    catch (Exception ex) {
      // A part that is not an integer makes parseInt throw, and the two versions are then reported
      // as equal.
      return 0;
    }
  }

  public static void readHashtableFromStream(DataInputStream input,
        Hashtable table) throws IOException {

    if (input == null || table == null) {
      throw new IllegalArgumentException("[MiscUtils.readHashtableFromStream()] " +
           "Null argument");
    }

    // Read number of hashtable entries.
    int size = input.readInt();

    // Read each key/value pair.
    for (int i = 0; i < size; i++) {
      // Java evaluates arguments left to right, so the first readUTF is the key and the second the
      // value, matching the write order. Entries are added to whatever the table already holds.
      table.put(input.readUTF(), input.readUTF());
    }
  }

  public static String getPlatform() {
    // Null when the platform property is undefined.
    return System.getProperty("microedition.platform");
  }

  public static String skipPathSegments(String path, int count) {
    int offset = 0;

    for (int i = 0; i < count; i++) {
      offset = path.indexOf("/", offset);

      if (offset == -1) {
        return null;
      }

      // Continue after the slash.
      offset++;
    }

    return path.substring(offset);
  }

  public static String getSecurityMessage(Exception ex) {
    String msg = "";

    // An AppException yields the message only for the not-permitted code, any SecurityException
    // always yields it, and everything else gives an empty message.
    if (ex instanceof AppException) {
      if (((AppException) ex).getCode() == FileUtils.ERROR_NOT_PERMITTED) {
        msg = LocalizationSupport.getMessage("msg.security") + "\n";
      }
    }
    else if (ex instanceof SecurityException) {
      msg = LocalizationSupport.getMessage("msg.security") + "\n";
    }
    else {
      msg = "";
    }

    return msg;
  }

  public static String getSiteUrl() {
    String locale = System.getProperty("microedition.locale");
    String lang = "";

    if (locale != null && locale.length() >= 2) {
      // Only the first two letters of the locale are used, lowercased, so "uk-UA" maps to "ua/"
      // and "ru-RU" to "ru/". Any other or missing locale adds nothing to the configured base
      // site.
      lang = locale.substring(0, 2).toLowerCase();

      if (lang.equals("uk")) {
        lang = "ua/";
      }
      else if (lang.equals("ru")) {
        lang = "ru/";
      }
      else {
        lang = "";
      }
    }

    return ProgramOptions.getInstance().getDefaultString("misc.site") + lang;
  }
}
