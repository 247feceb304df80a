/*
 * Holds one directory category, made up of per-locale names and descriptions, an icon id, a
 * featured flag and an ordered list of DirectoryFile entries, and writes and reads it as a
 * versioned binary record. writeTo emits a version tag, then the fields, then each file's own
 * record, and readFrom must consume them in that same order. Names resolve through a locale
 * fallback chain, and sort reorders the file list in place by name, size or author.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DirectoryCategory implements StreamSerializable {
	private Hashtable descriptions = new Hashtable(16);

	private Hashtable names = new Hashtable(16);

	private Vector files = new Vector();

	private String iconId = "";

	private boolean featured = false;

	public DirectoryCategory() {}

	DirectoryCategory(DataInputStream source) throws IOException {
		readFrom(source);
	}

	public int getFileCount() {
		return files.size();
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void putDescription(String description, String locale) {
		descriptions.put(locale, description);
	}

	public void putName(String name, String locale) {
		names.put(locale, name);
	}

	public String getName(String locale) {
		return (String) names.get(locale);
	}

	public void addFile(DirectoryFile file) {
		files.addElement(file);
	}

	public Enumeration getFileEnumeration() {
		return files.elements();
	}

	// --- Stream serialization

	// Format versions:
	// 0.1 : without the `featured` field
	// 0.2 : with the `featured` field

	public String getFormatVersion() {
		return "DirectoryCategory-0.2";
	}

	/**
	 * The order here fixes the stream layout: tag, featured, icon id, names, descriptions, file
	 * count, then each file's record; readV2 and readV1 read the fields back in this same order.
	 */
	public void writeTo(DataOutputStream sink) throws IOException {
		sink.writeUTF(getFormatVersion());

		// Serialize data
		sink.writeBoolean(featured);
		sink.writeUTF(iconId);
		MiscUtils.writeHashtableToStream(sink, names);
		MiscUtils.writeHashtableToStream(sink, descriptions);

		// Serialize the files
		sink.writeInt(files.size());

		for (Enumeration e = files.elements(); e.hasMoreElements(); ) {
			DirectoryFile file = (DirectoryFile) e.nextElement();

			file.writeTo(sink);
		}
	}

	/**
	 * Reads the part of the layout shared by both versions, starting at the icon id; files read
	 * here are appended to the current list rather than replacing it.
	 */
	private void readV1(DataInputStream source) throws IOException {
		iconId = source.readUTF();
		MiscUtils.readHashtableFromStream(source, names);
		MiscUtils.readHashtableFromStream(source, descriptions);

		int count = source.readInt();

		for (int i = 0; i < count; ++i) {
			DirectoryFile file = new DirectoryFile(source);
			files.addElement(file);
		}
	}

	private void readV2(DataInputStream source) throws IOException {
		featured = source.readBoolean();
		readV1(source);
	}

	public void readFrom(DataInputStream source) throws IOException {
		String version = source.readUTF();

		// A 0.1 record has no featured flag, so that field keeps its current value; any other tag
		// throws AppException.
		if (version.equals("DirectoryCategory-0.1")) {
			readV1(source);
		}
		else if (version.equals("DirectoryCategory-0.2")) {
			readV2(source);
		}
		else {
			throw new AppException(null, "DirectoryCategory", "internalize", "Incompatible versions (\""
				 + getFormatVersion() + "\":\"" + version + "\") or invalid format",
				ObjectStore.ERROR_OTHER);
		}
	}

	public String toString() {
		return "\nCategory: IconId: " + iconId + ", Names: " + names + ", Descriptions: "
			 + descriptions + ", Files: " + files;
	}

	// --- Miscellaneous

	public String getLocalizedName() {
		// Tries the full locale with '-' turned into '_', then its first two characters, then the
		// "default" key, then ""; e.g. en-US looks up en_US, then en, then default.
		String loc = System.getProperty("microedition.locale");
		loc = loc.replace('-', '_');

		String value = null;

		if (value == null) {
			value = getName(loc);
		}

		if (value == null) {
			value = getName(loc.substring(0, 2));
		}

		if (value == null) {
			value = getName("default");
		}

		if (value == null) {
			value = "";
		}

		return value;
	}

	private void swap(int index1, int index2) {
		Object tmp = files.elementAt(index1);
		files.setElementAt(files.elementAt(index2), index1);
		files.setElementAt(tmp, index2);
	}

	/**
	 * Criterion 0 compares lower-cased localized names, 1 compares sizes, and 2 compares author
	 * and name joined with no separator and lower-cased; any other value gives 0, which leaves the
	 * order unchanged.
	 */
	private int compare(int index1, int index2, int criterion) {
		DirectoryFile f1 = (DirectoryFile) (files.elementAt(index1));
		DirectoryFile f2 = (DirectoryFile) (files.elementAt(index2));

		int cr = 0;

		if (criterion == 3) {
			// Criterion 3 sorts by author when the icon id is "1",
			// otherwise by name

			if (iconId.equals("1")) {
				criterion = 2;
			}
			else {
				criterion = 0;
			}
		}

		switch (criterion) {
			case 0:
				String n1 = f1.getLocalizedName().toLowerCase();
				String n2 = f2.getLocalizedName().toLowerCase();
				cr = n1.compareTo(n2);
				break;

			case 2:
				n1 = f1.getAuthor() + f1.getLocalizedName();
				n2 = f2.getAuthor() + f2.getLocalizedName();
				cr = n1.toLowerCase().compareTo(n2.toLowerCase());
				break;

			case 1:

				if (f1.getSize() > f2.getSize()) {
					cr = 1;
				}
				else if (f1.getSize() < f2.getSize()) {
					cr = -1;
				}
				else {
					cr = 0;
				}

				break;
		}

		return cr;
	}

	public void sort(boolean ascending, int criterion) {
		if (files.size() <= 1) { return; }

		int size = files.size();

		// Bubble sort where each pass walks from the end toward i, swapping only on a strict
		// difference, so equal files keep their order; e.g. ascending by size on 3,1,2, the first
		// pass gives 1,3,2 and the second gives 1,2,3.
		for (int i = 0; i < (size - 1); i++) {
			for (int j = (size - 1); j > i; j--) {
				int cr = compare(j, j - 1, criterion);

				if (ascending) {
					if (cr < 0) {
						swap(j, j - 1);
					}
				}
				else {
					if (cr > 0) {
						swap(j, j - 1);
					}
				}
			}
		}
	}
}
