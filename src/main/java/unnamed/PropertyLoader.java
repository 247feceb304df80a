package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Class for storing property lists loaded from a file.
 * This class reads property files into memory for easy access.
 */
public class PropertyLoader { 
	private Hashtable values;

	private String readLine(InputStreamReader in) throws IOException {
		StringBuffer line = new StringBuffer("");
		int c;
		while ((c = in.read()) != -1) {
			// CR and LF each end a line, so CRLF gives an extra empty line, which load skips.
			if (c == '\r' || c == '\n') {
				return line.toString();
			}
			else {
				line.append((char) c);
			}
		}

		// at the end of the stream, return the last line if it contains
		// anything, otherwise null to indicate that the end has been reached
		return (line.length() > 0) ? line.toString() : null;
	}

	private boolean isLineContinued(String line) {
		int numOfSlashes = 0;
		// An odd count of trailing backslashes means continuation; "a\\" ends in an escaped
		// backslash, "a\" continues.
		for (int i = (line.length() - 1); (i >= 0) && (line.charAt(i--) == '\\');) {
			numOfSlashes += 1;
		}

		return ((numOfSlashes & 1) == 1);
	}

	public PropertyLoader() {
		values = new Hashtable();
	}

	public void loadLocalized(String url, String language) throws IOException {
		InputStream fileIn = null;

		// Resource names resolve through the Runtime class, so a name without a leading '/' is
		// taken as relative to java.lang.
		final Class rt = Runtime.getRuntime().getClass();

		if (language != null && language.length() > 1) {
			// When a language is given, url must contain a '.', or substring fails.
			final int index = url.lastIndexOf('.');
			final String file = url.substring(0, index);
			final String ext = url.substring(index);

			// For "en-US", this tries name_en_US.ext, then name_en.ext, then the plain url.
			language = language.replace('-', '_');

			fileIn = rt.getResourceAsStream(file + '_' + language + ext);

			if (fileIn == null) {
				fileIn = rt.getResourceAsStream(file + '_' + language.substring(0, 2) + ext);
			}
		}

		if (fileIn == null) {
			fileIn = rt.getResourceAsStream(url);
		}

		if (fileIn == null) {
			throw new IOException("[Properties.load()] Properties file not found (" + url + ", " + language + ")");
		}

		try {
			load(fileIn);
		} finally {
			fileIn.close();
		}
	}

	public void load(InputStream inStream) throws IOException {
		final InputStreamReader propIn = new InputStreamReader(inStream);

		String line = "";

		// Lines are read with the platform default encoding.
		while ((line = readLine(propIn)) != null) {
			String key = "";
			String value = "";
			int start = 0;
			int stop = 0;
			int length = 0;
			int i = 0;
			char c;
		
			// ignore empty lines and lines that begin with # or !
			length = line.length();
			if (length > 0) {
				stop = length;

				// skip initial white space
				for (c = ' '; start < stop && " \t\r\n\f".indexOf(c = line.charAt(start)) != -1; ) {
					start++;
				}

				// ignore # or ! -- treat the rest of the line as comment
				if (start == stop || (c == '#') || (c == '!')) {
					continue;
				}

				// take care of any multi-line values
				while (isLineContinued(line)) { 
					String nextLine = readLine(propIn);

					// if nextLine is null, we no more lines
					if (nextLine == null)
						nextLine = "";

					// Drops the trailing backslash; the next line's leading whitespace is dropped
					// below, and at end of stream an empty line is joined.
					final String loppedLine = line.substring(0, (length - 1));

					// start reading at the first non-whitespace character
					for (i = 0; i < nextLine.length() && " \t\r\n\f".indexOf(nextLine.charAt(i)) != -1; i++) ;

					final String appendix = nextLine.substring(i, nextLine.length());

					// update line with the combined read line
					line = loppedLine + appendix;		

					// update stop index and length, respectively
					stop = line.length(); 
					length = stop;
				}

				// gather key from current property
				for (i = start; i < length; i++) {
					c = line.charAt(i);
					// An escaped character cannot end the key, so "a\=b=c" gives the raw key
					// "a\=b" before decoding.
					if (c == '\\') { // skip over escaped characters
						i++;
					}
					else if ("=: \t\r\n\f".indexOf(c) != -1) {
						break;
					}
				}

				stop = i; // the key ends at the first non-key character

				// consume any whitespace following the key
				for (; i < length && " \t\r\n\f".indexOf(line.charAt(i)) != -1; i++) ;


				// consume any "=" or ':" characters between the key and the value
				if (i < length && "=:".indexOf(line.charAt(i)) != -1) {
					i++;
				}

				// consume any whitespace following the key/value separator
				for (; i < length && " \t\r\n\f".indexOf(line.charAt(i)) != -1; i++) ;

				key = line.substring(start, stop);
				// A key that runs to the end of the line gets an empty value; "name = Bob" gives
				// "name" and "Bob".
				value = (stop < length) ? line.substring(i, length) : "";

				// format the key and value before putting them in the properties data store
				key = Formatter.decode(key);
				value = Formatter.decode(value);

				// A repeated key keeps the value read last.
				values.put(key, value);
			}
		}
	}

	public String getValue(String key) {
		if (key == null) {
			throw new NullPointerException("[Properties.getValue()] Null pointer");
		}

		// Returns null for a key that was never loaded.
		return (String) values.get(key);
	}
}
