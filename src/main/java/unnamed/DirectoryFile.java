/*
 * Holds one downloadable directory entry, made up of its size, URL, author, license, a featured
 * flag and per-locale names and descriptions, and writes and reads it as a versioned binary record
 * nested inside a category's record. Localized names and descriptions resolve through the same
 * locale fallback chain.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class DirectoryFile implements StreamSerializable {
	private long size;

	private Hashtable descriptions = new Hashtable(16);

	private Hashtable names = new Hashtable(16);

	private String url = "";

	private String license = "";

	private String author = "";

	private boolean featured = false;

	/**
	 * DirectoryCategory uses this while reading its file list; it reads one whole record from the
	 * stream.
	 */
	DirectoryFile(DataInputStream src) throws IOException {
		readFrom(src);
	}

	public DirectoryFile() {}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void putDescription(String description, String locale) {
		descriptions.put(locale, description);
	}

	public String getDescription(String locale) {
		return (String) descriptions.get(locale);
	}

	public void putName(String name, String locale) {
		names.put(locale, name);
	}

	public String getName(String locale) {
		return (String) names.get(locale);
	}

	// --- Other

	public String getLocalizedName() {
		// Lookup order is the full locale with '-' replaced by '_', then its two-letter prefix,
		// then the "default" key, then an empty string; e.g. pt-BR tries pt_BR, then pt, then
		// default.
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

	public String getLocalizedDescription() {
		// Uses the same fallback chain as getLocalizedName, applied to the descriptions table.
		String loc = System.getProperty("microedition.locale");
		loc = loc.replace('-', '_');

		String value = null;

		if (value == null) {
			value = getDescription(loc);
		}

		if (value == null) {
			value = getDescription(loc.substring(0, 2));
		}

		if (value == null) {
			value = getDescription("default");
		}

		if (value == null) {
			value = "";
		}

		return value;
	}

	// --- Stream serialization

	// Format versions:
	// 0.1 : without the `featured` field
	// 0.2 : with the `featured` field

	public String getFormatVersion() {
		return "DirectoryFile-0.2";
	}

	/**
	 * Stream layout is the version tag, featured, size, URL, author, license, names and
	 * descriptions; readV2 reads featured and readV1 reads the rest in exactly this order.
	 */
	public void writeTo(DataOutputStream sink) throws IOException {
		sink.writeUTF(getFormatVersion());

		sink.writeBoolean(featured);
		sink.writeLong(size);
		sink.writeUTF(url);
		sink.writeUTF(author);
		sink.writeUTF(license);
		MiscUtils.writeHashtableToStream(sink, names);
		MiscUtils.writeHashtableToStream(sink, descriptions);
	}

	private void readV1(DataInputStream source) throws IOException {
		size = source.readLong();
		url = source.readUTF();
		author = source.readUTF();
		license = source.readUTF();
		MiscUtils.readHashtableFromStream(source, names);
		MiscUtils.readHashtableFromStream(source, descriptions);
	}

	/**
	 * Version 0.2 only adds the featured flag in front, so the 0.1 reader handles everything after
	 * it.
	 */
	private void readV2(DataInputStream source) throws IOException {
		featured = source.readBoolean();
		readV1(source);
	}

	public void readFrom(DataInputStream source) throws IOException {
		String version = source.readUTF();

		// Any tag other than 0.1 or 0.2 throws AppException after the tag has already been read
		// from the stream.
		if (version.equals("DirectoryFile-0.1")) {
			readV1(source);
		}
		else if (version.equals("DirectoryFile-0.2")) {
			readV2(source);
		}
		else {
			throw new AppException(null, "DirectoryFile", "internalize", "Incompatible versions (\""
				 + getFormatVersion() + "\":\"" + version + "\") or invalid format",
				ObjectStore.ERROR_OTHER);
		}
	}

	public String toString() {
		return "\n\tFile: Author: " + author + ", URL: " + url + ", License: " + license
			 + ", Size: " + size + ", Names: " + names + ", Descriptions: " + descriptions;
	}
}
