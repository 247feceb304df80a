package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Simple utility class that contains file operations commonly used in the application.
 *
 */
public class FileUtils
{
	/**
	 * Each error id comes from its own call to AppException.nextId when the class is loaded.
	 */
	public static final int ERROR_NOT_PERMITTED = AppException.nextId(), ERROR_IO = AppException.nextId(), 
							ERROR_INVALID_PATH = AppException.nextId();
	
	/** Separator between directories. */
	private static char separator = '/', extensionSeparator = '.', openParen = '(', closeParen = ')';
	
	/**
	 * Retrieves the FC separator ('/').
	 * @return The FC separator.
	 */
	public static char getSeparator()
	{
		return separator;
	}
	
	/**
	 * Retrieves the first available root directory for this device file system. 
	 *  
	 * @return A path representing the first root directory (separated with /, 
	 * according to the FileConnection spec), or null if there is none. The path is not necessarily accessible.
	 */
	public static String getFirstRootDirectory()
	{
		// Only the first root is returned, and an empty enumeration falls through to null. A
		// SecurityException becomes an AppException with ERROR_NOT_PERMITTED.
		try
		{
			// Enumerate the root directories
			for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();)
			{
				// Return the first root
				return (String) e.nextElement();
			}
		}
		catch (SecurityException e)
		{
			throw new AppException(e, "FileUtils", "getFirstSystemRootDirectory", "I/O operation not permitted", ERROR_NOT_PERMITTED);
		}
		return null;
	}
	
	/**
	 * Returns all the supported image types. 
	 * @return An array containing all the supported image extensions.
	 */
	public static String[] getImageExtensions()
	{
		// A new array is made on each call, so callers may change it freely.
		return new String[] { "png", "jpg", "jpeg", "gif", "svg", "bmp" };
	}
	
	/**
	 * Returns all the supported audio types. 
	 * @return An array containing all the supported audio extensions.
	 */
	public static String[] getAudioExtensions()
	{
		return new String[] { "mp3", "wav", "ogg", "mid" };
	}
	
	/**
	 * Returns all the supported video types. 
	 * @return An array containing all the supported video extensions.
	 */
	public static String[] getVideoExtensions()
	{
		return new String[] { "avi", "3gp", "mov", "mpg" };
	}
	
	/**
	 * Creates and opens a new directory connection.
	 * 
	 * @param path The name of the new directory.
	 * @return The connection associated with the new directory.
	 */
	public static FileConnection createDirectory(final String path)
	{
		// The connection is returned open and the caller must close it. An existing directory is
		// opened without error.
		try 
		{
			// Create a connection to the FS
			final FileConnection fc = (FileConnection)Connector.open(path);

			if (!fc.exists())
			{
				fc.mkdir();
			}
			return fc;
		}
		catch (IOException e) 
		{
			throw new AppException(e, "FileUtils", "createDirectory",
				"Error creating directory (Path: " + path + ")", ERROR_IO);
		}
		catch (SecurityException e)
		{
			throw new AppException(e, "FileUtils", "createDirectory",
					"I/O operation not permitted (Path: " + path + ")", ERROR_NOT_PERMITTED);
		}
	}
	
	/**
	 * Returns the name of the specified file without the extension. 
	 * 
	 * @param fileName The absolute or relative path of the file (e.g. "/sdcard/test.jpg")
	 * @return The name of the file without the extension (e.g. "test")
	 */
	public static String getFileNameWithoutExtension(final String fileName)
	{
		// Without a separator, lastIndexOf gives -1 and the whole name is kept. "/sdcard/a.tar.gz"
		// gives "a.tar", and ".hidden" gives an empty string.
		int baseNamePos = fileName.lastIndexOf(separator), lastDelimiter; 
		String base = fileName.substring(baseNamePos + 1);

		if ((lastDelimiter = base.lastIndexOf(extensionSeparator)) == -1) 
		{
			return base;
		}
		return base.substring(0, lastDelimiter);
	}
	
	/**
	 * Returns the name of the specified directory. If passed the path "path/My Folder/"
	 * returns "My Folder".
	 * 
	 * @param directory The absolute or relative path of the directory (e.g. "/sdcard/My folder/")
	 * @return The name of the directory without the separators (e.g. "My Folder")
	 */
	public static String getDirectoryBaseName(final String directory)
	{
		// The directory must be non-empty and end with the separator, which is cut off here. Any
		// dot in the last segment is treated as an extension.
		return getFileNameWithoutExtension(directory.substring(0, directory.length() - 1));
	}
	
	/**
	 * Returns the last segment of the specified file path, possibly with an extension. 
	 * 
	 * @param path The absolute or relative path of the file (e.g. "/sdcard/audio/1/2/3/test.mp3")
	 * @return The name of the file with the extension (e.g. "test.mp3")
	 */
	public static String getLastPathSegment(final String path)
	{
		int queryPos = path.indexOf('?'), baseNamePos;
		String newPath = (queryPos != -1) ? path.substring(0, queryPos) : path;
		
		if ((baseNamePos = newPath.lastIndexOf(separator)) == -1)
		{
			return newPath;
		}
		return newPath.substring(baseNamePos + 1);
	}
	
	/**
	 * Returns the extension of the specified file path, without the dot separator.
	 * 
	 * @param path The absolute or relative path of the file (e.g. "/sdcard/audio/1/2/3/test.mp3") 
	 * @return The part after the dot (e.g. "mp3"), or an empty string if no extension is present.
	 */
	public static String getFileExtension(final String path)
	{
		// A dot counts only after the last separator; "/dir.v2/file" has no extension.
		int pathSepIdx = path.lastIndexOf(separator), 
			extSepIdx = path.lastIndexOf(extensionSeparator);
		
		// No extension
		if (extSepIdx == -1 || pathSepIdx > extSepIdx) return "";
		
		return path.substring(extSepIdx + 1);
	}
	
	/**
	 * Checks if the specified file name or address is in use (already exists).
	 * 
	 * @param path The relative or absolute path of the file (e.g. "/sdcard/audio/1/2/3/test.mp3").
	 * @return true if the file is in use; false otherwise.
	 */
	public static boolean fileExists(final String path)
	{
		FileConnection fc = null;
		
		try
		{
			fc = (FileConnection)Connector.open(path);
			
			return fc.exists();
		}
		catch (IOException e) 
		{
			throw new AppException(e, "FileUtils", "fileExists",
				"I/O error (Path: " + path + ")", ERROR_IO);
		}
		catch (SecurityException e) 
		{
			throw new AppException(e, "FileUtils", "fileExists",
				"I/O operation not permitted (Path: " + path + ")", ERROR_NOT_PERMITTED);
		}	
		finally
		{
			// Close file
			try
			{
				if (fc != null) fc.close();
			}
			catch (Exception e) 
			{
				Logger.error("[FileUtils.fileExists()] Cleanup: " + e.toString());
			}
		}
	}
	
	/**
	 * Returns a unique file name or address, based on the existing file names or addresses. 
	 * If files named "test (0).mp3" and "test (1).mp3" already exist and "test.mp3" is asked, 
	 * the returned value is "test (2).mp3".
	 * 
	 * @param folder The folder path where the file should be created.
	 * @param fileName The original name of the file.
	 * @return The file name (not the whole path) to be used when creating a new file with the specified name.
	 */
	public static synchronized String getUniqueFileName(final String folder, String fileName)
	{
		// folder must end with the separator because it is joined directly to the name. Candidates
		// are tried from 0 up; if "t.mp3" and "t(0).mp3" exist, "t(1).mp3" is returned.
		String ext = getFileExtension(fileName), base = getFileNameWithoutExtension(fileName);
		int idx = 0;
		FileConnection fc = null;

		for (;;)
		{
			try
			{
				// Opened read-only and closed in finally on every pass, since only existence is
				// checked.
				fc = (FileConnection)Connector.open(folder + fileName, Connector.READ);

				// If the file exists, change the file name
				if (fc.exists())
				{
					fileName = base + openParen + (idx++) + closeParen + (ext.equals("") ? "" : extensionSeparator + ext);
				}
				else
				{
					break;
				}
			}
			catch (IOException e) 
			{
				throw new AppException(e, "FileUtils", "getUniqueFileName",
					"I/O error (File: " + fileName + ")", ERROR_IO);
			}
			catch (SecurityException e) 
			{
				throw new AppException(e, "FileUtils", "getUniqueFileName",
					"I/O operation not permitted (File: " + fileName + ")", ERROR_NOT_PERMITTED);
			}	
			finally
			{
				// Close file
				try
				{
					if (fc != null) fc.close();
				}
				catch (Exception e) 
				{
					Logger.error("[FileUtils.getUniqueFileName()] Cleanup: " + e.toString());
				}
			}
		}
		return fileName;		
	}
	
	/**
	 * Checks if a file path is valid or not, looking for invalid symbols.
	 * 
	 * @return True if the path can point to a valid resource, false otherwise.
	 */
	public static boolean isValidPath(final String path)
	{
		// If the path is null or short, abort
		if (path == null || path.length() < 1)
		{
			return false;
		}
		
		// Test invalid characters
		final char[] invalidSymbols = new char[] { '!', '#', '$', '%', '^', '&', '*' };

		for (int i = 0; i < invalidSymbols.length; i++)
		{
			if (path.indexOf(invalidSymbols[i]) != -1)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if a path is a valid Java FC file path. Such a path is always absolute.
	 * 
	 * @return True if the path can point to a valid resource, false otherwise.
	 */
	public static boolean isValidFileUri(final String path)
	{
		// The prefix check runs first and is case-sensitive, so a null path throws rather than
		// returning false.
		return path.startsWith("file:///") && isValidPath(path);
	}
	
	/**
	 * Checks if the specified address is an HTTP URL.
	 * 
	 * @param url The address to check.
	 * @return true if the address starts with "http://"; false otherwise.
	 */
	public static boolean isHttpUrl(final String url)
	{
		if (url == null)
		{
			return false;
		}
		
		if (url.length() < 8)
		{
			return false;
		}
		
		return url.toLowerCase().startsWith("http://");
	}
	
	/**
	 * Converts an absolute path to the name of the temporary file related to it.
	 * This pattern is {FileName}.prt: e.g. "/tmp/image.gif" creates "/tmp/image.gif.prt"
	 * 
	 * @param originalPath The absolute path whose temporary counterpart is needed.
	 * @return The name of the temporary file related to the original file (e.g. /tmp/file.prt).
	 */
	public static String toPartFileName(final String originalPath)
	{
		return originalPath + ".prt";
	}
	
	/**
	 * Adds a trailing separator to the directory path, if missing.
	 * 
	 * @param directoryUri The file URI of the directory to be verified.
	 * @return The path of the directory, including the trailing separator.
	 */
	public static String ensureTrailingSeparator(final String directoryUri)
	{
		// Only file URIs are accepted; any other path throws ERROR_INVALID_PATH.
		if (isValidFileUri(directoryUri))
		{
			final int currentLastSlashIndex = directoryUri.lastIndexOf(separator);

			if (currentLastSlashIndex != directoryUri.length() - 1)
			{
				return directoryUri + separator;
			}
			else
			{
				return directoryUri;
			}
		}
		else
		{
			throw new AppException(null, "FileUtils", "correctDirectoryName", "Invalid directory path", ERROR_INVALID_PATH);
		}
	}
	
	/**
	 * Checks if FC (JSR-75) is supported on this device.
	 * 
	 * @return true if FileConnection is available; false otherwise.
	 */
	public static boolean isFileConnectionSupported()
	{
		return System.getProperty("microedition.io.file.FileConnection.version") != null;
	}
	
	/**
	 * Checks if CHAPI (JSR-211) is supported on this device.
	 * 
	 * @return true if CHAPI is available; false otherwise.
	 */
	public static boolean isChapiSupported()
	{
		return System.getProperty("microedition.chapi.version") != null;
	}
	
	/**
	 * Opens a local file on this device, displaying the appropriate viewer by using CHAPI.
	 * 
	 * @param file The path of the file to open. Accepts FC-style paths, not URLs.
	 */
	public static void openFile(final String file)
	{
		// Check if the current VM supports CHAPI
		if (!isChapiSupported())
		{
			// Without CHAPI the call returns silently and nothing is opened.
			return;
		}
		
		try
		{
			// Invoke the native application associated with this file type
			final Invocation invocation = new Invocation(file);
			final Registry registry = Registry.getRegistry(DMMobile.getMidlet().getClass().getName());
			final ScreenManager screenMgr = DMMobile.getScreenManager();

			// Setup invocation data and send it
			invocation.setAction("open");
			invocation.setResponseRequired(false);

			Logger.info("Opening a file (" + file + ")");

			// invoke returns true when this MIDlet has to exit before the handler can run, so the
			// user is asked to confirm exiting.
			if (registry.invoke(invocation))
			{
				screenMgr.pushScreen(new ConfirmDialog(LocalizationSupport.getMessage("alert.confirmation"), 
						LocalizationSupport.getMessage("msg.confirmation.operationexit"), 
						new OpenFileCallback(screenMgr)));
			}
		}
		catch (Exception e)
		{
			// Execution will continue
			Logger.error("[FileUtils.openFile()] Error opening file (" + file + "): " + e.toString());
		}
	}
}
