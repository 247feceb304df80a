package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.xmlpull.v1.XmlPullParser;

/**
 * Represents the list of categories loaded from a directory XML file.
 */
public class Directory extends EventNotifier implements StreamSerializable {
	private Vector entries;

	private String version;

	private boolean detached;

	/**
	 * Error code of failures while loading the bundled directory
	 */
	public static final int IO_ERROR_CODE = AppException.nextId();

	public static final int PARSE_ERROR_CODE = AppException.nextId();

	/**
	 * Initializes a new instance of the class {@code Directory}
	 */
	public Directory(final boolean detached) {
		// Defaults first; "1.0" stays when the XML root has no version attribute.
		this.entries = new Vector();
		this.version = "1.0";
		this.detached = detached;

		// A detached directory never reads or writes the store.
		if (detached)
			return;

		try {
			// Record 1 holds the directory. When it does not exist yet, a record is created and
			// filled from the bundled XML; any other store error is wrapped and rethrown.
			this.getStore().get(1, this);
		} catch (final AppException exc) {
			if (exc.getCode() == ObjectStore.ERROR_INVALID_ID) {
				this.getStore().create(this);

				try {
					this.loadFromResource("/resources/directory.xml");
				} catch (final IOException exc2) {
					throw new AppException(exc2, "Directory", "Directory", "I/O error while parsing XML", IO_ERROR_CODE);
				} catch (final XmlException exc2) {
					throw new AppException(exc2, "Directory", "Directory", "XML parsing error", PARSE_ERROR_CODE);
				}
			} else {
				throw new AppException(exc, "Directory", "Directory", "Error creating directory object", 0);
			}
		}
	}

	/**
	 * Return the object store for the directory
	 * @return
	 */
	private ObjectStore getStore() {
		// A null store means it was never initialized under the name "DMDirectory"; that is an
		// error here.
		final ObjectStore store = ObjectStore.getStore("DMDirectory");

		if (store != null)
			return store;

		throw new AppException(null, "DownloadList", "getObjectStore", "Store not initialized", 0);
	}

	/**
	 * Save directory in the store
	 */
	private synchronized void saveToStore() {
		if (this.detached)
			return;

		this.getStore().set(1, this);
		// Listeners get "D_S" only after the store write succeeds.
		this.notifyListeners("D_S");

		Logger.info("Stored the directory");
	}

	/**
	 * Starts a background task for this directory instance
	 */
	private void saveInBackground() {
		if (this.detached)
			return;

		// The save runs on its own thread; the caller does not wait for it.
		new Thread(new TaskRunnable(this)).start();
	}

	/**
	 * Returns an enumeration containing the categories under this directory
	 * @return
	 */
	public Enumeration getEntries() {
		return this.entries.elements();
	}

	/**
	 * Initialize the directory using the XML file from the provided URL
	 * @param url
	 */
	public void loadFromUrl(final String url) {
		try {
			final HttpConnection c = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));

			HandlerUI.Request(c);

			final InputStream is = c.openInputStream();

			try {
				this.parseDirectory(is);

				// "D_P" is sent after a complete parse and before the save thread starts.
				this.notifyListeners("D_P");

				this.saveInBackground();
			} finally {
				// Close errors are swallowed so they cannot replace a parse error already being
				// thrown.
				try {
					is.close();
				} catch (final Exception e) {
				}
				if (c != null) {
					try {
						c.close();
					} catch (final Exception e) {
					}
				}
			}
		} catch (final Throwable t) {
			// Rethrows the original Throwable, checked IOException and XmlException included,
			// without wrapping.
			throw Directory.rethrow(t);
		}
	}

	/**
	 * Initialize the directory using a XML file from the provided stream.
	 * @param inputStream
	 * @throws IOException
	 * @throws XmlException
	 */
	public void parseDirectory(final InputStream inputStream) throws IOException, XmlException {
		final XmlReader xmlReader = new XmlReader();

		xmlReader.open(inputStream, "UTF-8");
		xmlReader.next();
		// The root must be "directory".
		xmlReader.expect(XmlPullParser.START_TAG, null, "directory");

		// The version is read only when the root has exactly one attribute.
		if (xmlReader.getAttributeCount() == 1)
			this.version = xmlReader.getAttribute(null, "version");

		// Each child must be a category; any other tag fails the whole parse, and categories
		// already added stay in entries.
		while (xmlReader.next() == XmlPullParser.START_TAG) {
			if (xmlReader.getName().equals("category"))
				this.parseCategory(xmlReader);
			else
				throw new XmlException("Invalid tag");
		}

		xmlReader.expect(XmlPullParser.END_TAG, null, "directory");
	}

	/**
	 * Initialize the directory using a XML file from the given resource
	 * @param resourcePath
	 * @throws IOException
	 * @throws XmlException
	 */
	public void loadFromResource(final String resourcePath) throws IOException, XmlException {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(resourcePath);
			this.parseDirectory(is);

			this.notifyListeners("D_P");

			this.saveInBackground();
		} finally {
			if (is != null)
				try {
				is.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Parse the data for a category entry
	 * @param xmlReader
	 * @throws IOException
	 * @throws XmlException
	 */
	private void parseCategory(final XmlReader xmlReader) throws IOException, XmlException {
		final DirectoryCategory category = new DirectoryCategory();
		// Added before its content is parsed, so a failure leaves a partial category in the list.
		this.entries.addElement(category);

		if (xmlReader.getAttributeCount() == 1)
			category.setFeatured(Formatter.parseBoolean(xmlReader.getAttribute(null, "fresh")));

		while (xmlReader.next() == XmlPullParser.START_TAG) {
			final String name = xmlReader.getName();

			if (name.equals("file")) {
				this.parseFile(xmlReader, category);
			} else if (name.equals("name")) {
				if (xmlReader.getAttributeCount() == 0) {
					// Text without an attribute goes under "default"; with one attribute, its
					// value is the language key whatever the attribute's name; more attributes
					// fail.
					category.putName(xmlReader.getText().trim(), "default");
				} else if (xmlReader.getAttributeCount() == 1) {
					final String lang = xmlReader.getAttributeValue(0);

					category.putName(xmlReader.getText().trim(), lang);
				} else {
					throw new XmlException("Wrong attributes number");
				}
				xmlReader.expect(XmlPullParser.END_TAG, null, "name");
			} else if (name.equals("icon")) {
				this.parseIcon(xmlReader, category);
			} else if (name.equals("description")) {
				if (xmlReader.getAttributeCount() == 0) {
					category.putDescription(xmlReader.getText().trim(), "default");
				} else if (xmlReader.getAttributeCount() == 1) {
					final String lang = xmlReader.getAttributeValue(0);

					category.putDescription(xmlReader.getText().trim(), lang);
				} else {
					throw new XmlException("Wrong attributes number");
				}
				xmlReader.expect(XmlPullParser.END_TAG, null, "description");
			} else {
				throw new XmlException("Invalid tag");
			}
		}

		// Sorted once, after all of the category's children are read.
		category.sort(true, 3);

		xmlReader.expect(XmlPullParser.END_TAG, null, "category");
	}

	/**
	 * Parse the data for a file entry
	 * @param xmlReader
	 * @param category
	 * @throws IOException
	 * @throws XmlException
	 */
	private void parseFile(final XmlReader xmlReader, final DirectoryCategory category) throws IOException, XmlException {
		final DirectoryFile file = new DirectoryFile();
		category.addFile(file);

		if (xmlReader.getAttributeCount() == 1)
			file.setFeatured(Formatter.parseBoolean(xmlReader.getAttribute(null, "fresh")));

		while (xmlReader.next() == XmlPullParser.START_TAG) {
			final String name = xmlReader.getName();

			if (name.equals("name")) {
				if (xmlReader.getAttributeCount() == 0) {
					file.putName(xmlReader.getText().trim(), "default");
				} else if (xmlReader.getAttributeCount() == 1) {
					final String lang = xmlReader.getAttributeValue(0);

					file.putName(xmlReader.getText().trim(), lang);
				} else {
					throw new XmlException("Wrong attributes number");
				}
				xmlReader.expect(XmlPullParser.END_TAG, null, "name");
			} else if (name.equals("description")) {
				if (xmlReader.getAttributeCount() == 0) {
					file.putDescription(xmlReader.getText().trim(), "default");
				} else if (xmlReader.getAttributeCount() == 1) {
					final String lang = xmlReader.getAttributeValue(0);

					file.putDescription(xmlReader.getText().trim(), lang);
				} else {
					throw new XmlException("Wrong attributes number");
				}
				xmlReader.expect(XmlPullParser.END_TAG, null, "description");
			} else if (name.equals("url")) {
				file.setUrl(xmlReader.getText().trim());
				xmlReader.expect(XmlPullParser.END_TAG, null, "url");
			} else if (name.equals("size")) {
				// A non-numeric size throws NumberFormatException, not XmlException.
				file.setSize(Long.parseLong(xmlReader.getText().trim()));
				xmlReader.expect(XmlPullParser.END_TAG, null, "size");
			} else if (name.equals("license")) {
				file.setLicense(xmlReader.getText().trim());
				xmlReader.expect(XmlPullParser.END_TAG, null, "license");
			} else if (name.equals("author")) {
				file.setAuthor(xmlReader.getText().trim());
				xmlReader.expect(XmlPullParser.END_TAG, null, "author");
			} else {
				throw new XmlException("Invalid tag");
			}
		}

		xmlReader.expect(XmlPullParser.END_TAG, null, "file");
	}

	/**
	 * Parse the data for an icon entry
	 * @param xmlReader
	 * @param category
	 * @throws IOException
	 * @throws XmlException
	 */
	private void parseIcon(final XmlReader xmlReader, final DirectoryCategory category) throws IOException, XmlException {
		// An icon must hold exactly one index element and nothing else.
		if (xmlReader.next() == XmlPullParser.START_TAG && xmlReader.getName().equals("index")) {
			final String id = xmlReader.getText().trim();

			category.setIconId(id);
		} else {
			throw new XmlException("Invalid tag");
		}
		xmlReader.expect(XmlPullParser.END_TAG, null, "index");
		// Step past the index end tag to reach the icon's end tag.
		xmlReader.next();
		xmlReader.expect(XmlPullParser.END_TAG, null, "icon");
	}

	/**
	 * Returns the format version of the serialized form
	 * @return
	 */
	public String getFormatVersion() {
		return "Directory-0.2";
	}

	/**
	 * Serialize the object onto the passed in stream
	 * @param output
	 * @throws IOException
	 */
	public void writeTo(final DataOutputStream output) throws IOException {
		output.writeUTF(this.getFormatVersion());
		output.writeUTF(this.version);
		// The count goes before the categories so readEntries knows how many to read.
		output.writeInt(this.entries.size());

		final Enumeration categories = this.entries.elements();

		while (categories.hasMoreElements())
			((DirectoryCategory) categories.nextElement()).writeTo(output);
	}

	/**
	 * Read all the directory categories from the input stream
	 * @param input
	 * @throws IOException
	 */
	private void readEntries(final DataInputStream input) throws IOException {
		final int size = input.readInt();

		for (int i = 0; i < size; i++) {
			final DirectoryCategory category = new DirectoryCategory(input);

			this.entries.addElement(category);
		}
	}

	/**
	 * Read a versioned directory from the provided stream
	 * @param input
	 * @throws IOException
	 */
	private void readVersioned(final DataInputStream input) throws IOException {
		this.version = input.readUTF();

		this.readEntries(input);
	}

	/**
	 * Reconstruct the object's state from a the stream previously written using the {@code writeTo} method
	 * @param input
	 * @throws IOException
	 */
	public void readFrom(final DataInputStream input) throws IOException {
		final String formatVersion = input.readUTF();

		// Format 0.1 has no version field; the version keeps its previous value.
		if (formatVersion.equals("Directory-0.1")) {
			this.readEntries(input);
		} else if (formatVersion.equals("Directory-0.2")) {
			this.readVersioned(input);
		} else {
			throw new AppException(null, "Directory", "internalize", "Incompatible versions (\"" + this.getFormatVersion() + "\":\"" + formatVersion + "\") or invalid format", ObjectStore.ERROR_OTHER);
		}
	}

	/**
	 * Return the String representation of this object (usually a descriptive name)
	 * @return
	 */
	public String toString() {
		return "Directory: " + this.entries;
	}

	/**
	 * Set the detached mode of the directory
	 * @param detached
	 */
	public void setDetached(final boolean detached) {
		// Acts only on a change; attaching starts a save, detaching does not stop a running
		// one.
		if (this.detached != detached) {
			this.detached = detached;

			if (!detached)
				this.saveInBackground();
		}
	}

	/**
	 * Return the version of the current directory
	 * @return
	 */
	public String getVersion() {
		return this.version;
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// T is erased, so this throws the original object; the RuntimeException return type lets
		// callers write "throw" for flow analysis.
		throw (T) thrown;
	}

	/**
	 * Saves the directory in the store; run by TaskRunnable on its own thread
	 */
	static void flushDirectory(final Directory directory) {
		directory.saveToStore();
	}
}
