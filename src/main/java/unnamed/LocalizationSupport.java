/*
 * Provides localized strings from a properties table chosen by locale, loading the table for the
 * device's microedition.locale lazily on the first lookup. Lookups substitute parameters through
 * Formatter and return "???" for unknown keys.
 */
package unnamed;

import java.io.IOException;

public class LocalizationSupport {

	// Exceptions
	public static final int errorCode = AppException.nextId();

	// Objects
	private static PropertyLoader messages = null;

	/*
	 * Public
	 */
	public static void initLocale() {
		// Determine the locale
		String locale = System.getProperty("microedition.locale");

		// Load messages
		loadMessages(locale);
	}

	/**
	 * messages is replaced only after a successful load, so a failed load keeps the previous table
	 * and is reported as AppException with errorCode.
	 */
	public static void loadMessages(String locale) {
		PropertyLoader tempMessages = new PropertyLoader();

		try {
			tempMessages
					.loadLocalized("/resources/messages/messages.properties",
							locale);
			messages = tempMessages;
		} catch (IOException e) {
			throw new AppException(e, "LocalizationSupport", "initLocalizationSupport",
					"Could not load messages", errorCode);
		}
	}

	public final static String getMessage(String key) {
		// Passes null parameters, so the stored text comes back unformatted.
		return getMessageFormatted(key, null);
	}

	/**
	 * Wraps the single parameter in a one-element array; a null parameter returns the text as
	 * stored.
	 */
	public final static String getMessageWith(String key, Object param) {
		// Init locale support if needed
		if (messages == null) {
			initLocale();
		}

		// Determine the message
		if (key == null) {
			throw new NullPointerException(
					"[LocalizationSupport.getMessage()] Null pointer");
		}
		String preformatted = messages.getValue(key);

		// Check for null
		if (preformatted == null) {
			return "???";
		} else if (param == null) {
			return preformatted;
		} else {
			return Formatter.format(preformatted, new Object[] {param});
		}
	}
	
	public final static String getMessageFormatted(String key, Object[] params) {
		// Init locale support if needed
		if (messages == null) {
			initLocale();
		}

		// Determine the message
		if (key == null) {
			throw new NullPointerException(
					"[LocalizationSupport.getMessage()] Null pointer");
		}
		String preformatted = messages.getValue(key);

		// Check for null
		if (preformatted == null) {
			return "???";
		} else if (params == null) {
			return preformatted;
		} else {
			return Formatter.format(preformatted, params);
		}
	}
}
