package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton class for accessing configurable program options.
 * This class encapsulates the management of program options,
 * including retrieval, persistence, and default value handling.
 *
 * The class supports different data types (int, long, boolean,
 * String) and provides methods to access or modify these options.
 *
 * Options are persisted in the "DMOptions" object store; default
 * values are read from a properties resource using PropertyLoader.
 */
public class ProgramOptions implements StreamSerializable
{
	/** Error code for invalid option format. */
	public static final int ERROR_INVALID_FORMAT = AppException.nextId();

	/** Error code for option not found. */
	public static final int ERROR_NOT_FOUND      = AppException.nextId();

	/** Error code for invalid key. */
	public static final int ERROR_INVALID_KEY    = AppException.nextId();

	/** Error code for failed resource load. */
	public static final int ERROR_LOAD_FAILED    = AppException.nextId();

	/**
	 * Hashtable storing the current option values.
	 * The keys and values are strings.
	 */
	private Hashtable values = new Hashtable();

	/**
	 * PropertyLoader instance to load the default options
	 * found in the application resources.
	 */
	private PropertyLoader defaultOptions = null;

	/** Path of the property file containing default options. */
	private String defaultOptionsPath = "/resources/default_options.properties";

	/** Singleton instance. */
	private static ProgramOptions instance = null;


	/**
	 * Constructs the program options by reading them from
	 * the object store. If no record exists yet, a new one
	 * is created.
	 */
	private ProgramOptions()
	{
		// All options live in record 1 of "DMOptions". ERROR_INVALID_ID means no record yet, so an
		// empty table is created instead. Any other error is rethrown, wrapped.
		try {
		    getObjectStore().get(1, this);
		}
		catch(AppException appException) {
		    if(appException.getCode() == ObjectStore.ERROR_INVALID_ID) {
			getObjectStore().create(this);
		    }
		    else {
			throw new AppException(appException, "ProgramOptions", "ProgramOptions", "Could not read options", 0);
		    }
		}
	}

	/**
	 * Gets the underlying object store used for
	 * option persistence.
	 *
	 * @return The initialized ObjectStore instance
	 *
	 * @throws AppException if store is not initialized
	 */
	private ObjectStore getObjectStore()
	{
		// The store must already be open. A null from getStore becomes AppException code 0.
		ObjectStore store = ObjectStore.getStore("DMOptions");
		if(store != null) { return store; }
		throw new AppException(null, "ProgramOptions", "getObjectStore", "Store not initialized", 0);
	}


	/**
	 * Retrieves the singleton instance of ProgramOptions.
	 *
	 * @return The singleton instance.
	 */
	public static ProgramOptions getInstance()
	{
		// Built lazily on first use. If the constructor throws, instance stays null and the next
		// call tries again.
		if(instance == null) { instance = new ProgramOptions(); }
		return instance;
	}

	/**
	 * Clears the singleton instance.
	 */
	public static void clearInstance()
	{
		// The next getInstance builds a new instance and reads the store again.
		instance = null;
	}


	/**
	 * Loads the default options from the localized properties
	 * file.
	 */
	private void loadDefaultOptions()
	{
		PropertyLoader defaultOptions = new PropertyLoader();

		// load right file for current locale
		try {
			// The file is chosen by the device locale property.
			defaultOptions.loadLocalized(defaultOptionsPath, System.getProperty("microedition.locale"));
		}
		catch(IOException ioException) {
			throw new AppException(ioException, "ProgramOptions", "loadDefaultOptions", "Could not load default options (" + defaultOptionsPath  + ")", ERROR_LOAD_FAILED);
		}

		// Assigned only after a successful load, so a failed load leaves the field null and the
		// next access retries.
		this.defaultOptions = defaultOptions;
	}

	/**
	 * Saves current options to the store.
	 */
	private void saveOptions()
	{
		// Every setter rewrites the whole table to record 1 at once. There is no batching.
		getObjectStore().set(1, this);
	}

	// #############################################################################################
	/**
	 * Identifier of the serialized format.
	 */
	public String getFormatId()
	{
		return "ProgramOptions-0.1";
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeTo(DataOutputStream out) throws IOException
	{
		Enumeration keys = values.keys();

		// Record layout: UTF format id, int entry count, then that many UTF strings of the form
		// "key=value". writeUTF throws UTFDataFormatException for a string over 65535 encoded
		// bytes.
		out.writeUTF(getFormatId());
		out.writeInt(values.size());

		String key, value;
		while(keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			value = (String) values.get(key);
			// Keys never contain '=', which checkKey enforces, so a value may contain it. For
			// example, "a=b=c" reads back as key "a" and value "b=c".
			out.writeUTF(key + "=" + value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void readFrom(DataInputStream in) throws IOException
	{
		int i, numElements;
		String version;

		version = in.readUTF();

		String key=null, value=null, line=null;
		int delimiterPos = 0;

		if(version.equals(getFormatId())) {
			numElements = in.readInt();
			// Entries are merged into the current table, and later duplicates overwrite earlier
			// ones.
			for(i = 1; i <= numElements; i++) {
				line = in.readUTF();

				delimiterPos = line.indexOf("=");

				key = line.substring(0, delimiterPos);
				value = line.substring(delimiterPos + 1);

				values.put(key, value);
			}
		}
		else {
			// A format id other than "ProgramOptions-0.1" is rejected with
			// ObjectStore.ERROR_OTHER, and the rest of the stream is not read.
			throw new AppException(null, "ProgramOptions", "internalize", "Incompatible versions (\"" + getFormatId() + "\":\"" + version + "\") or invalid format", ObjectStore.ERROR_OTHER);
		}
	}
	// #############################################################################################

	/**
	 * Sanity check for option keys.
	 *
	 * @param key The key to check
	 *
	 * @throws AppException ERROR_INVALID_KEY if key contains '='
	 */
	private void checkKey(String key)
	{
		// A '=' in a key would move the split point in readFrom. A null key throws
		// NullPointerException here.
		if(key.indexOf('=') != -1) {
		    throw new AppException(null, "ProgramOptions", "checkKey", "Invalid key (" + key + ")", ERROR_INVALID_KEY);
		}

	}


	/**
	 * Checks if an option exists in user settings or
	 * defaults.
	 *
	 * @param id The option identifier to check
	 *
	 * @return true if option exists, false otherwise
	 */
	public boolean hasOption(String id)
	{
		// True for an option that is only in the defaults file. This may trigger loading that
		// file.
		return (values.get(id) != null || getDefaultOptions().getValue(id) != null);
	}


	/**
	 * Sets an integer option value.
	 *
	 * @param id The option identifier
	 * @param value The integer value to store
	 *
	 */
	public void setInt(String id, int value)
	{
		checkKey(id);
		values.put(id, String.valueOf(value));
		saveOptions();
	}

	/**
	 * Sets a long integer option value.
	 *
	 * @param id The option identifier
	 * @param value The long integer value to store
	 *
	 */
	public void setLong(String id, long value)
	{
		checkKey(id);
		values.put(id, String.valueOf(value));
		saveOptions();
	}

	/**
	 * Sets a boolean option value.
	 *
	 * @param id The option identifier
	 * @param value The boolean value to store
	 *
	 */
	public void setBoolean(String id, boolean value)
	{
		checkKey(id);
		if(value) {
			values.put(id, "true");
		}
		else {
			values.put(id, "false");
		}
		saveOptions();
	}

	/**
	 * Sets a string option value.
	 *
	 * @param id The option identifier
	 * @param value The string value to store
	 *
	 */
	public void setString(String id, String value)
	{
		checkKey(id);
		// A null value makes Hashtable.put throw NullPointerException.
		values.put(id, value);
		saveOptions();
	}


	/**
	 * Gets an integer option value.
	 *
	 * @param id The option identifier
	 *
	 * @return The stored integer value, or default if not found
	 *
	 * @throws AppException ERROR_INVALID_FORMAT if stored
	 * value cannot be parsed as int
	 */
	public int getInt(String id)
	{
		checkKey(id);
		String intValue = (String) values.get(id);

		// A missing value is taken from the defaults and persisted. From then on it is read from
		// the store, so later changes to the defaults file no longer apply to it.
		if(intValue == null) {
		    int defaultValue = getDefaultInt(id);
		    setInt(id, defaultValue);
		    return defaultValue;
		}
		else {
			try {
				return Integer.parseInt(intValue);
			}
			catch(NumberFormatException nfe) {
				// A malformed stored value is an error. There is no fallback to the default.
				throw new AppException(nfe, "ProgramOptions", "getInt", "Invalid integer format (" + intValue + ")", ERROR_INVALID_FORMAT);
			}
		}
	}

	/**
	 * Gets a long integer option value.
	 *
	 * @param id The option identifier
	 *
	 * @return The stored long integer value, or default if
	 * not found
	 *
	 * @throws AppException ERROR_INVALID_FORMAT if stored
	 * value cannot be parsed as long
	 */
	public long getLong(String id)
	{
		checkKey(id);
		String longValue = (String)values.get(id);

		if(longValue == null) {
		    long defaultValue = getDefaultLong(id);
		    setLong(id, defaultValue);
		    return defaultValue;
		}
		else {
			try {
				return Long.parseLong(longValue);
			}
			catch(NumberFormatException nfe) {
				throw new AppException(nfe, "ProgramOptions", "getLong", "Invalid long integer format (" + longValue + ")", ERROR_INVALID_FORMAT);
			}
		}
	}

	/**
	 * Gets a boolean option value.
	 *
	 * @param id The option identifier
	 *
	 * @return The stored boolean value, or default if not found
	 *
	 * @throws AppException ERROR_INVALID_FORMAT if stored
	 * value cannot be parsed as boolean
	 */
	public boolean getBoolean(String id)
	{
		checkKey(id);
		String boolValue = (String)values.get(id);

		if(boolValue == null) {
		    boolean defaultValue = getDefaultBoolean(id);
		    setBoolean(id, defaultValue);
		    return defaultValue;
		}
		else {
			// Comparison ignores case, so "TRUE" and "False" are accepted. Anything else is
			// ERROR_INVALID_FORMAT.
			if(boolValue.equalsIgnoreCase("true")) {
				return true;
			}
			else if(boolValue.equalsIgnoreCase("false")) {
				return false;
			}
			else {
				throw new AppException(null, "ProgramOptions", "getBoolean", "Invalid boolean format (" + boolValue + ")", ERROR_INVALID_FORMAT);
			}
		}
	}

	/**
	 * Gets a string option value.
	 *
	 * @param id The option identifier
	 *
	 * @return The stored string value, or default if not found
	 */
	public String getString(String id)
	{
		checkKey(id);
		String stringValue = (String)values.get(id);

		// As with getInt: a missing key is filled from the defaults and persisted, or
		// ERROR_NOT_FOUND is thrown when there is no default.
		if(stringValue == null) {
		    stringValue = getDefaultString(id);
		    setString(id, stringValue);
		}

		return stringValue;
	}


	/**
	 * Returns the loaded properties of default options.
	 *
	 * @return A PropertyLoader object with the default
	 * options
	 */
	private PropertyLoader getDefaultOptions()
	{
		if(defaultOptions == null) { loadDefaultOptions(); }
		return defaultOptions;
	}

	/**
	 * Returns the defeault string value of an option.
	 *
	 * @param id option identifier
	 *
	 * @return The string value
	 *
	 * @throws AppException if option is not found
	 * ({@code ERROR_NOT_FOUND})
	 *
	 * @throws NullPointerException if id is null
	 */
	public String getDefaultString(String id)
	{
		if(id == null) {
		    throw new NullPointerException("[ProgramOptions.getDefaultString()] Null popinter");
		}

		// Loads the defaults file on first use. Every getDefault method throws ERROR_NOT_FOUND for
		// a key absent from it.
		if(defaultOptions == null) { loadDefaultOptions(); }
		String stringValue = defaultOptions.getValue(id);

		if(stringValue == null) {
		    throw new AppException(null, "ProgramOptions", "getDefaultString", "Option not found (" + id + ")", ERROR_NOT_FOUND);
		}
		else return stringValue;
	}

	/**
	 * Returns the defeault int value of an option.
	 *
	 * @param id option identifier
	 *
	 * @return The int value
	 *
	 * @throws AppException if option is not found
	 * ({@code ERROR_NOT_FOUND})
	 *
	 * @throws AppException if int value is in an invalid
	 * format ({@code ERROR_INVALID_FORMAT})
	 *
	 * @throws NullPointerException if id is null
	 */
	public int getDefaultInt(String id)
	{
		int value;
		String stringValue;

		if(id == null) {
		    throw new NullPointerException("[ProgramOptions.getDefaultInt()] Null popinter");
		}

		if(defaultOptions == null) { loadDefaultOptions(); }
		stringValue = defaultOptions.getValue(id);

		if(stringValue == null) {
		    throw new AppException(null, "ProgramOptions", "getDefaultInt", "Option not found (" + id + ")", ERROR_NOT_FOUND);
		}

		try {
			value = java.lang.Integer.parseInt(stringValue);
		}
		catch(java.lang.NumberFormatException nfe) {
		    throw new AppException(nfe, "ProgramOptions", "getDefaultInt", "Invalid integer format (" + stringValue+ ")", ERROR_INVALID_FORMAT);
		}

		return value;
	}

	/**
	 * Returns the defeault long value of an option.
	 *
	 * @param id option identifier
	 *
	 * @return The long value
	 *
	 * @throws AppException if option is not found
	 * ({@code ERROR_NOT_FOUND})
	 *
	 * @throws AppException if long value is in an invalid
	 * format ({@code ERROR_INVALID_FORMAT})
	 *
	 * @throws NullPointerException if id is null
	 */
	public long getDefaultLong(String id)
	{
		long value;
		String stringValue;

		if(id == null) {
		    throw new NullPointerException("[ProgramOptions.getDefaultLong()] Null popinter");
		}

		if(defaultOptions == null) { loadDefaultOptions(); }
		stringValue = defaultOptions.getValue(id);

		if(stringValue == null) {
		    throw new AppException(null, "ProgramOptions", "getDefaultLong", "Option not found (" + id + ")", ERROR_NOT_FOUND);
		}

		try {
			value = java.lang.Long.parseLong(stringValue);
		}
		catch(java.lang.NumberFormatException nfe) {
		    throw new AppException(nfe, "ProgramOptions", "getDefaultLong", "Invalid long integer format (" + stringValue + ")", ERROR_INVALID_FORMAT);
		}

		return value;
	}

	/**
	 * Returns the defeault boolean value of an option.
	 *
	 * @param id option identifier
	 *
	 * @return The boolean value
	 *
	 * @throws AppException if option is not found
	 * ({@code ERROR_NOT_FOUND})
	 *
	 * @throws AppException if boolean value is in an invalid
	 * format ({@code ERROR_INVALID_FORMAT})
	 *
	 * @throws NullPointerException if id is null
	 */
	public boolean getDefaultBoolean(String id)
	{
		if(id == null) {
		    throw new NullPointerException("[ProgramOptions.getDefaultBoolean()] Null popinter");
		}

		if(defaultOptions == null) { loadDefaultOptions(); }
		String stringValue = defaultOptions.getValue(id);

		if(stringValue == null) {
		    throw new AppException(null, "ProgramOptions", "getDefaultBoolean", "Option not found (" + id + ")", ERROR_NOT_FOUND);
		}

		if(stringValue.equalsIgnoreCase("true")) {
			return true;
		}
		else if(stringValue.equalsIgnoreCase("false")) {
			return false;
		}
		else {
			throw new AppException(null, "ProgramOptions", "getDefaultBoolean", "Invalid boolean format (" + stringValue + ")", ERROR_INVALID_FORMAT);
		}
	}


	/**
	 * Removes all user-defined options and reverts to
	 * defaults.
	 */
	public void reset()
	{
		// Deletes the persisted store and drops the singleton. References obtained before this
		// still point at the old instance and its values.
		ObjectStore.deleteStore("DMOptions");
		clearInstance();
	}


	/**
	 * Writes all options to the specified output stream in
	 * key-value format.
	 *
	 * @param out OutputStream to write to
	 */
	public void exportTo(OutputStream out)
	{
		Enumeration keys = values.keys();
		String key;

		while(keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			try {
			    // One line per entry in Hashtable order, which is unsorted. On failure the line is
			    // retried in the platform default encoding. If that also fails, only the log shows
			    // it and the loop continues.
			    out.write((key + "=" + values.get(key) + "\n").getBytes("UTF-8"));
			}
			catch(Exception e1) {
				Logger.error("[ProgramOptions.exportToStream()] Error exporting options: " + e1.toString());
				try {
				    out.write((key + "=" + values.get(key) + "\n").getBytes());
				}
				catch(IOException e2) {
					Logger.error("[ProgramOptions.exportToStream()] Error exporting options: " + e2.toString());
				}
			}
		}
	}


	/**
	 * Returns a string representation of all options.
	 *
	 * The string will be in the format "key1=value1\nkey2=value2\n..."
	 *
	 * @return The string representation of options
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Enumeration keys = values.keys();
		String key;

		while(keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			// Same unsorted Hashtable order as exportTo.
			sb.append(key).append("=").append(values.get(key)).append("\n");
		}
		return sb.toString();
	}
}
