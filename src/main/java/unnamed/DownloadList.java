package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Contains a list of the downloads that were started by the user. This list is
 * loaded when the instance is first created and saved whenever a download is
 * added or removed from the list.
 */
public class DownloadList extends EventNotifier implements StreamSerializable {

    /** The singleton instance. */
    private static DownloadList instance = null;

    /** The downloads table. */
    private Hashtable downloads = new Hashtable();

    /**
     * Defines a new downloads list handler.
     */
    private DownloadList() {
        // Download ids are kept in record 1 of the store; each Download is rebuilt from its id.
        try {
            // Load the list.
            getObjectStore().get(1, this);
        } catch (AppException ex) {
            // ERROR_INVALID_ID means no record exists yet, so an empty list is stored. Any other
            // error, including a version mismatch from readFrom, is rethrown.
            if (ex.getCode() != ObjectStore.ERROR_INVALID_ID) {
                throw new AppException(ex, "DownloadList", "DownloadList",
                        "Could not read download list", 0);
            } else {
                getObjectStore().create(this);
                Logger.info("[DownloadList.DownloadList()] Read 0 "
                        + "download(s) from the store");
            }
        }

        // Inform whoever's interested that the list has been loaded.
        notifyListeners(new String[] { "DLL_LOAD" });
    }

    /**
     * Retrieves the singleton instance of this class.
     *
     * @return The object's downloads list.
     */
    public static DownloadList getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new DownloadList();
        }
        return instance;
    }

    private ObjectStore getObjectStore() {
        ObjectStore store = ObjectStore.getStore("DMDownloadList");
        // Throws if no store is registered under this name.
        if (store == null) {
            throw new AppException(null, "DownloadList", "getObjectStore",
                    "Store not initialized", 0);
        }
        return store;
    }

    /**
     * Creates a new download and inserts it into the list.
     *
     * @param url
     *            The URL of the download.
     */
    public Download addDownload(String url) {

        // Get the file path.
        String fileName = FileUtils.getLastPathSegment(Formatter
                .decodeUrl(url));
        String directory;

        String defaultDirectory = DownloadDirectory.getDirectoryPath();

        // Get the directory path.
        if (ProgramOptions.getInstance().getBoolean("dmmobile.usecategories")) {
            // With categories on, the directory depends on the file type. It falls back to the
            // default when the category directory does not exist.
            directory = DownloadDirectory.getDirectoryForType(fileName);

            if (!(directory.equals(defaultDirectory))
                    && !(FileUtils.fileExists(directory))) {
                directory = defaultDirectory;
            }

        } else {
            directory = defaultDirectory;
        }

        // Create the download.
        Download download = new Download(url, directory, fileName);
        // Keyed by the id as a string, the same key getDownload and removeDownload use; a repeated
        // id replaces the earlier entry.
        downloads.put(String.valueOf(download.getId()), download);

        // Save the list.
        saveList();

        // Broadcast the event.
        notifyListeners(new String[] { "DLL_ADD", String.valueOf(download.getId()) });

        return download;
    }

    private void loadDownload(int id) {
        Download download = new Download(id);
        downloads.put(String.valueOf(download.getId()), download);
    }

    private void saveList() {
        getObjectStore().set(1, this);
    }

    /**
     * Deletes a download from the list. If the download is in progress, it
     * cancels it.
     *
     * @param id
     *            The id of the download to be removed from the list
     */
    public void removeDownload(int id) {
        // Cancel the job.
        getDownload(id).cancel();

        // Remove the job from the table.
        downloads.remove(String.valueOf(id));

        // Save the list.
        saveList();

        // Broadcast the event.
        notifyListeners(new String[] { "DLL_DEL", String.valueOf(id) });
    }

    /**
     * Gets a download identified by the specified id.
     *
     * @param id
     *            The id of the download to return.
     * @return The recovered download.
     */
    public Download getDownload(int id) {
        // Returns null for an unknown id.
        return (Download) downloads.get(String.valueOf(id));
    }

    /**
     * Gets all the downloads in the list.
     *
     * @return The list of downloads.
     */
    public Download[] getDownloads() {
        // Recover the list items.
        Enumeration items = downloads.elements();
        // Order follows Hashtable enumeration and is unspecified; use sortDownloads to order the
        // result by id.
        Download[] outList = new Download[downloads.size()];

        int i = 0;
        while (items.hasMoreElements()) {
            outList[i++] = (Download) items.nextElement();
        }

        return outList;

    }

    public int[] getDownloadIds() {
        // Recover the list items.
        Enumeration items = downloads.elements();
        int[] outList = new int[downloads.size()];

        int i = 0;
        while (items.hasMoreElements()) {
            Download download = (Download) items.nextElement();
            outList[i++] = download.getId();
        }

        return outList;

    }

    public int[] getDownloadIdsByState(int stateParameter) {
        // Recover the list items.
        Enumeration items = downloads.elements();
        // Sized for the worst case and trimmed below. For example, 5 downloads with 2 in the
        // requested state give a result of length 2.
        int[] outList = new int[downloads.size()];

        int i = 0;
        while (items.hasMoreElements()) {
            Download download = (Download) items.nextElement();
            if (download.getStatus() == stateParameter) {
                outList[i++] = download.getId();
            }
        }

        int[] finalList = new int[i];
        System.arraycopy(outList, 0, finalList, 0, i);
        return finalList;

    }

    public int countByState(int stateParameter) {
        int size = 0;

        Enumeration items = downloads.elements();

        while (items.hasMoreElements()) {
            Download download = (Download) items.nextElement();
            if (download.getStatus() == stateParameter)
                size++;
        }

        return size;
    }

    /**
     * Returns the downloads list size.
     *
     * @return The size of the downloads list.
     */
    public int size() {
        return downloads.size();
    }

    /**
     * Returns this list's version.
     *
     * @return The list version identifier.
     */
    public String getFormatVersion() {
        return "DownloadList-0.1";
    }

    /**
     * Writes this list to the specified stream.
     *
     * @param stream
     *            The output stream.
     */
    public void writeTo(DataOutputStream stream) throws IOException {
        // Format: the version string, the entry count, then one UTF id per entry. Download
        // contents are not written here.
        String key;

        // Enumerate the keys.
        Enumeration keys = downloads.keys();

        // Write the version and size.
        stream.writeUTF(getFormatVersion());
        stream.writeInt(downloads.size());

        // Write the downloads' IDs.
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            stream.writeUTF(key);
        }
    }

    /**
     * Loads this list from the specified stream.
     *
     * @param stream
     *            The input stream.
     */
    public void readFrom(DataInputStream stream) throws IOException {
        // Get the list properties and check version.
        String version = stream.readUTF();
        if (version.equals(getFormatVersion())) {
            // Reads exactly count ids; each must parse as an int, or a NumberFormatException is
            // thrown.
            int count = stream.readInt();
            for (int i = 1; i <= count; i++) {
                loadDownload(Integer.parseInt(stream.readUTF()));
            }
            Logger.info("Read " + count + " download(s) from the store");
        } else {
            throw new AppException(null, "DownloadList",
                    "internalize",
                    "Incompatible versions (\"" + getFormatVersion()
                            + "\":\"" + version + "\")" + " or invalid format",
                    ObjectStore.ERROR_OTHER);
        }
    }

    // ---------- SortBubble ----------
    public static void sortDownloads(Download[] unsorted, boolean ascending) {

        // Sorts in place by id with a bubble sort. Equal ids are never swapped, so their relative
        // order is kept.
        if (unsorted.length <= 1)
            return;

        for (int i = 0; i < unsorted.length - 1; i++) {
            for (int j = unsorted.length - 1; j > i; j--) {
                if (ascending) {
                    if (unsorted[j].getId() < unsorted[j - 1].getId()) {
                        Download temp = unsorted[j - 1];
                        unsorted[j - 1] = unsorted[j];
                        unsorted[j] = temp;
                    }
                } else {
                    if (unsorted[j].getId() > unsorted[j - 1].getId()) {
                        Download temp = unsorted[j - 1];
                        unsorted[j - 1] = unsorted[j];
                        unsorted[j] = temp;
                    }
                }
            }
        }
    }

    // ---------- XML export ----------

    private int toXmlState(int status) {
        // Maps COMPLETED to 2 and ERROR to 4; every other status is written as 0.
        switch (status) {
        case DownloadStatus.COMPLETED:
            return 2;
        case DownloadStatus.ERROR:
            return 4;
        default:
            return 0;
        }
    }

    /**
     * Escapes the characters that XML text cannot hold as they are: "a&b" gives "a&amp;b".
     */
    private static String escapeXml(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                buf.append("&amp;");
            else if (c == '<')
                buf.append("&lt;");
            else if (c == '>')
                buf.append("&gt;");
            else
                buf.append(c);
        }
        return buf.toString();
    }

    public void exportToFile(String filePath) {

        FileConnection outputFile = null;
        PrintStream outputStream = null;

        try {
            // Opened read-write, and the file is created if it does not exist.
            outputFile = (FileConnection) Connector.open(filePath,
                    Connector.READ_WRITE, true);
            // An older, longer file is cut, so none of its end follows the new list.
            if (!outputFile.exists())
                outputFile.create();
            else
                outputFile.truncate(0);

            outputStream = new PrintStream(outputFile.openOutputStream());

            Enumeration items = downloads.elements();
            Download download;

            // Write the file header.
            outputStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // NextID is taken from the download store, not from the entries in this list.
            outputStream
                    .println("<DownloadList Version=\"5\" NextID=\""
                            + Download.getDownloadStore()
                                    .getNextId() + "\">");

            while (items.hasMoreElements()) {
                download = (Download) items.nextElement();

                outputStream.println("\t<DownloadFile>");
                outputStream.println("\t\t<ID>" + download.getId() + "</ID>");
                outputStream.println("\t\t<URL>" + escapeXml(download.getUrl())
                        + "</URL>");
                outputStream.println("\t\t<FileName>"
                        + escapeXml(download.getFilePath()) + "</FileName>");
                outputStream.println("\t\t<State>"
                        + toXmlState(download.getStatus()) + "</State>");
                outputStream.println("\t\t<Size>" + download.getSize()
                        + "</Size>");
                outputStream.println("\t\t<SaveDir>"
                        + escapeXml(download.getDirectory()) + "</SaveDir>");
                outputStream.println("\t\t<DownloadedSize>"
                        + download.getDownloadedBytes()
                        + "</DownloadedSize>");
                outputStream.println("\t\t<Date>"
                        + Formatter.formatDate(download.getCreatedDate())
                        + "</Date>");
                outputStream.println("\t\t<DownloadTime>"
                        + download.getElapsedSeconds()
                        + "</DownloadTime>");
                outputStream.println("\t</DownloadFile>");
            }

            // Write the final part of the file.
            outputStream.println("</DownloadList>");
            outputStream.flush();

        } catch (Exception ex) {
            // Every failure, including I/O, is wrapped in an AppException that names the target
            // path.
            throw new AppException(ex, "DownloadList", "exportToFile",
                    "Cannot export download list to " + filePath, 0);
        } finally {
            try {
                // The stream and the connection are closed separately, so a failure closing one is
                // logged and the other is still closed.
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception ex) {
                Logger
                        .error("[DownloadList.exportToFile()] Cleanup: "
                                + ex.toString());
            }
            try {
                if (outputFile != null)
                    outputFile.close();
            } catch (Exception ex) {
                Logger
                        .error("[DownloadList.exportToFile()] Cleanup: "
                                + ex.toString());
            }
        }

    }

}
