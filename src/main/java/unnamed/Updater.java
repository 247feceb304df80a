/*
 * Runs background update work: checking whether the directory has a newer version, recording the
 * latest program version, and sending a one-time HTTP notification. start launches three worker
 * threads once per run, while runDirectoryUpdate, runVersionUpdate and runNotification are
 * package-level entry points to the private checks. Each check catches and logs its exceptions,
 * and the timestamps and flags it stores in ProgramOptions decide whether a later call does any
 * work.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Checks for directory and version updates and sends a one-time
 * notification.
 */
public class Updater {
	/**
	 * Guarded by the class lock so start launches its three threads at most once per run.
	 */
	private static boolean s_launchedThreads = false;

	private static ProgramOptions settings = ProgramOptions.getInstance();

	/**
	 * The check is due when at least the configured interval has passed since the stored time;
	 * e.g. last 1000, interval 500 and now 1600 gives 600 >= 500, so the check runs.
	 */
	private static boolean directoryCheckDue() {
		long last = settings.getLong("update.lastupdatedir");
		long interval = settings.getDefaultLong("update.interval");

		return (System.currentTimeMillis() - last) >= interval;
	}

	private static boolean versionCheckDue() {
		long last = settings.getLong("update.lastupdateversion");
		long interval = settings.getDefaultLong("update.interval");

		return (System.currentTimeMillis() - last) >= interval;
	}

	public static synchronized void start() {
		if (s_launchedThreads) { return; }

		s_launchedThreads = true;

		(new Thread(new ScreenBackTask())).start();
		(new Thread(new ScreenCloseTask())).start();
		(new Thread(new RefreshTask())).start();
	}

	private static void sendNotification() {
		// The flag is set only after a 2xx reply, so a failed or non-2xx attempt is tried again on
		// the next call.
		if (!settings.getBoolean("update.sentnotification")) {
			// The notification has not been sent, so send it
			HttpConnection conn = null;
			try {
				Logger.info("Sending notification...");

				// Getting the notification URL
				String url = HandlerUI.QueryTheUrl(settings.getDefaultString("update.notificationurl"));

				// Opening the connection.
				conn = (HttpConnection) (Connector.open(url, Connector.READ));

				HandlerUI.Request(conn);

				int response = conn.getResponseCode();

				// Integer division maps 200 to 299 onto 2; e.g. 204 gives 2, while 302 gives 3 and
				// is treated as a failure.
				if ((response / 100) == 2) {
					// Successfully sent
					settings.setBoolean("update.sentnotification", true);

					Logger.info("Done successfully sending notification");
				}
				else {
					// We couldn't send it, maybe next time
					Logger.info("Done unsuccessfully sending notification (Response code: " + response + ")");
				}
			}
			catch (Exception e) {
				Logger.error("[Updater.sendNotification()] Error sending notification: " + e.toString());
			}
			finally {
				try {
					if (conn != null) conn.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	private static void updateDirectory() {
		try {
			if (!directoryCheckDue()) { return; }

			Logger.info("Checking directory version...");

			String[] info = fetchVersionPair(settings.getDefaultString("update.directoryversionurl"));
			String remote = info[0];
			String url = info[1];

			String current = DMMobile.getDirectory().getVersion();

			// Only a strictly newer remote version replaces the directory, and only then is the
			// check time stored, so an up-to-date directory is checked again on every later call.
			if (MiscUtils.compareVersions(remote, current) > 0) {
				Logger.info("Done checking directory version. Updating directory ("
					 + current + " -> " + remote + ")...");

				Directory newDir = new Directory(true);
				newDir.loadFromUrl(url);

				DMMobile.setDirectory(newDir);

				newDir.setDetached(false);

				settings.setLong("update.lastupdatedir", System.currentTimeMillis());

				Logger.info("Done updating directory");
			}
			else {
				Logger.info("Done checking the directory version. No update needed");
			}
		}
		catch (Exception e) {
			Logger.error("[Updater.updateDirectory()] Error updating directory: " + e.toString());
		}
	}

	private static String[] fetchVersionPair(String url) throws IOException {
		HttpConnection conn = null;
		InputStreamReader reader = null;

		// Opening the connection.
		conn = (HttpConnection) (Connector.open(
			HandlerUI.QueryTheUrl(url),
			Connector.READ
		));

		try {
			HandlerUI.Request(conn);

			reader = new InputStreamReader(conn.openInputStream());

			int count = 0;
			int maxCount = 200;
			char[] chrdata = new char[maxCount];
			// The reply comes from a single read of at most 200 characters, so a longer body is
			// cut off.
			count = reader.read(chrdata, 0, chrdata.length);
			char[] buf = new char[count];

			System.arraycopy(chrdata, 0, buf, 0, count);

			String reply = new String(buf);

			String pair[] = new String[2];
			// Splits at the first comma, so "2.1,abc" gives version "2.1" and URL "abc"; a reply
			// without a comma makes substring throw, and both callers catch and log that
			// exception.
			pair[0] = reply.substring(0, reply.indexOf(','));
			pair[1] = reply.substring(reply.indexOf(',') + 1);

			return pair;
		}
		finally {
			if (reader != null) reader.close();
			conn.close();
		}
	}

	private static void updateVersionInfo() {
		HttpConnection conn = null;

		try {
			if (!versionCheckDue()) { return; }

			Logger.info("Checking the available version...");

			String[] info = fetchVersionPair(settings.getDefaultString("update.versionurl"));
			String remote = info[0];
			String url = info[1];

			// Stores the remote version and URL as fetched without comparing them, and records the
			// check time even when nothing changed.
			settings.setString("update.availableversion", remote);
			settings.setLong("update.lastupdateversion", (new Date()).getTime());
			settings.setString("update.updateurl", url);

			Logger.info("Done checking the available version");
		}
		catch (Exception e) {
			Logger.error("[Updater.updateVersionInfo()] Error getting available version: " + e.toString());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					Logger.error("[Updater.updateVersionInfo()] Cleanup: " + e.toString());
				}
			}
		}
	}

	static void runDirectoryUpdate() {
		updateDirectory();
	}

	static void runVersionUpdate() {
		updateVersionInfo();
	}

	static void runNotification() {
		sendNotification();
	}
}
