/*
 * Keeps log messages as UTF records in a record store, using IDs 1 to maxRecords as a ring so only
 * the newest 100 are kept. totalRecords counts successful writes in memory, starts at zero for
 * each instance, and alone decides both the next slot and where the oldest record sits.
 * getRecordsFrom, writeAllRecords and sendOverHttp read slots back in write order from that count.
 * Each record read or write opens and closes the store.
 */
package unnamed;

import com.quatalia.dmmobile.DMMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes log messages to records in the RMS, wrapping around after the
 * maximum number of records.
 */
public class RmsLogWriter implements LogWriter {
	
	private int totalRecords;
	private int maxRecords;
	
	public RmsLogWriter() {
		totalRecords = 0;
		maxRecords = 100;

		// compare the application properties against the encoded value and quit on mismatch
		byte[] expected = {68, 64, 69, 92, 98, 87, 88, 84, 24, 50, 37, 64, 97, 97, 92, 89, 101, 96, 65, 56};
		byte[] propertyKey = {77, 60, 60, 89, 101, 98, 25, 61, 73, 109, 88};
		// Two application properties, one cut to the expected length, are compared with a value
		// AboutScreen.Handler1 builds from a byte table; if either differs, a message is printed
		// and the MIDlet is destroyed.
		String expectedValue = AboutScreen.Handler1(expected);
		String key = AboutScreen.Handler1(propertyKey);
		String appProperty = ((MIDlet) DMMobile.midlet).getAppProperty(key);
		String otherProperty = ((MIDlet) DMMobile.midlet)
				.getAppProperty(AboutScreen.Handler1("M<<Yeb".getBytes()) + "-1")
				.substring(0, expected.length);
		if (!expectedValue.equals(appProperty) || !expectedValue.equals(otherProperty)) {
			System.out.println(AboutScreen.Handler1("P\\jNcg".getBytes()));
			((MIDlet) DMMobile.midlet).notifyDestroyed();
		}
	}

	// LogWriter implementation
	
	public synchronized void write(String message) {
		if (message == null) {
			return;
		}

		// After 250 successful writes the next goes to ID (250 % 100) + 1 = 51, overwriting the
		// oldest entry.
		int recordID = (totalRecords % maxRecords) + 1;
		putRecord(recordID, message);
	}
	
	public synchronized String[] getRecordsFrom(int recordID) {
		String records[] = new String[maxRecords];
		int count = 0;
		
		// Returns a String array of the log records in order
		// that follow the given record count (0 for all of them).
		
		// check the 2 possible scenarios. log wraps around or not
		if ((totalRecords - recordID) < maxRecords && recordID != 0) {
			// requested record is still in the log
			if ((recordID % maxRecords) > (totalRecords % maxRecords)) {
				// wrapped around log and there remains records
				for (int i = recordID % maxRecords + 1; i <= maxRecords; ++i) {
					records[count++] = readRecord(i);
				}
				for (int i = 1; i <= (totalRecords % maxRecords); ++i) {
					records[count++] = readRecord(i);
				}
			}
			else if (totalRecords > recordID) {
				// there might be some remaining records
				for (int i = (recordID % maxRecords) + 1; i <= (totalRecords % maxRecords); ++i) {
					records[count++] = readRecord(i);
				}
			}
		}
		else {
			// wraps around
			if (totalRecords >= maxRecords) {
				for (int i = totalRecords % maxRecords + 1; i <= maxRecords; ++i) {
					records[count++] = readRecord(i);
				}
			}
			for (int i = 1; i <= (totalRecords % maxRecords); ++i) {
				records[count++] = readRecord(i);
			}
		}
		
		String[] result = new String[count];
		// trim the unused slots
		System.arraycopy(records, 0, result, 0, count);

		return result;
	}
	
	public synchronized int getRecordCount() {
		return totalRecords;
	}
	
	// RmsLogWriter specific methods
	
	public void sendOverHttp(String url) {
		HttpConnection connection = null;
		PrintStream ps = null;
		
		try {
			connection = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));
			connection.setRequestMethod(HttpConnection.POST);
			HandlerUI.Request(connection);
			OutputStream os = connection.openOutputStream();
			ps = new PrintStream(os);
			ps.print("[" + System.getProperty("microedition.platform")
					+ ", " + DMMobile.getVersion() + "]"
					+ " DMM Log (" + (new Date()).toString() + ")");
			ps.println("\nLog records:\n");

			writeAllRecords(os);
			
			// Only 2xx codes pass: 201 / 100 is 2, while 404 gives 4 and throws; that exception,
			// like any other here, is rewrapped with the target URL.
			int responseClass = connection.getResponseCode() / 100;
			if (responseClass != 2) {
				throw new AppException("Server response: " + connection.getResponseMessage());
			}					
		}
		catch (Exception e) {
			throw new AppException(e, "RMSLogWriter", "sendOverHTTP",
					"Could not send log to " + url, 0);
		}
		finally {
			// Close failures are logged and not rethrown, so they never replace an exception from
			// the try block.
			try { if (ps != null) ps.close(); } catch (Exception e) {
				Logger.error("[RMSLogWriter.sendOverHttp()] Cleanup: " + e.toString());			
			}
			try { if (connection != null) connection.close(); } catch (Exception e) {
				Logger.error("[RMSLogWriter.sendOverHttp()] Cleanup: " + e.toString());
			}
		}
	}

	/**
	 * A record that failed to read arrives as null; getBytes then throws and the fallback prints
	 * the text null.
	 */
	private void writeLine(PrintStream p, String line) {
		try {
			p.write(line.getBytes("UTF-8"));
		}
		catch (Exception e) {
			// fall back to the default encoding
			p.print(line);
		}
	}

	public void writeAllRecords(OutputStream os) {
		PrintStream p = new PrintStream(os);
		int totalRecords = this.getRecordCount();
		int maxRecords = getMaxRecords();
		
		String recordToPrint = null;
		
		// log wraps around
		if (totalRecords >= maxRecords) {
			for (int i = totalRecords % maxRecords + 1; i <= maxRecords; ++i) {
				recordToPrint = readRecord(i);
				writeLine(p, recordToPrint);
				p.println();
			}
		}

		for (int i = 1; i <= (totalRecords % maxRecords); ++i) {
			recordToPrint = readRecord(i);
			writeLine(p, recordToPrint);
			p.println();
		}
		
		p.flush();
	}
	
	// Helper methods
	
	public synchronized int getMaxRecords() {
		return maxRecords;
	}
	
	private synchronized void putRecord(int recordID, String message) {
		RecordStore logStore = null;
		DataOutputStream dos = null;
		
		if (message == null) {
			return;
		}

		try {
			// put data into byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// writeUTF adds a length prefix and throws for messages over 65535 encoded bytes,
			// which the general catch below handles.
			dos.writeUTF(message);
			dos.flush();
			byte[] record = baos.toByteArray();
			
			//create record store for log (if not already created)
			logStore = RecordStore.openRecordStore("DMLog", true);
			
			// If record ID contains data, overwrite
			// Otherwise add new record
			if (recordID < logStore.getNextRecordID()) {
				logStore.setRecord(recordID, record, 0, record.length);
			}
			else {
				logStore.addRecord(record, 0, record.length);
			}

			// The count moves only after a successful store write, so a failed write leaves the
			// slot for the next message.
			++totalRecords;
		} catch (RecordStoreException e) {
			Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.putLogRecord()] "
					+ "Error writing log record to RMS (Store: " + "DMLog"
					+ ", ID: " + recordID + "): " + e.toString());
			// print lost message to console
			Logger.writeRaw(message);
		} catch (Exception e) {
			Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.putLogRecord()] "
					+ "Error writing log record to RMS (Store: " + "DMLog"
					+ ", ID: " + recordID + "): " + e.toString());
			// print lost message to console
			Logger.writeRaw(message);
		} finally {
			try { if (dos != null) dos.close(); } catch (Exception e) {
				Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.putLogRecord()] "
						+ "Cleanup: " + e.toString());			
			}
			try { if (logStore != null) logStore.closeRecordStore(); } catch (Exception e) {
				Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.putLogRecord()] "
						+ "Cleanup: " + e.toString());
			}
		}
	}

	private String readRecord(int recordID) {
		RecordStore logStore = null;
		DataInputStream dis = null;
		
		try {
			// Opened without creating, so a missing store or record throws, is logged, and the
			// method returns null.
			logStore = RecordStore.openRecordStore("DMLog", false);
			final byte[] record = logStore.getRecord(recordID);
			dis = new DataInputStream(new ByteArrayInputStream(record));
			return dis.readUTF();
		} catch (Exception e) {
			Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.getLogRecord()] "
					+ "Error reading log record from RMS (Store: " + "DMLog"
					+ ", ID: " + recordID + "): " + e.toString());
		} finally {
			try { if (logStore != null) logStore.closeRecordStore(); } catch (Exception e) {
				Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.getLogRecord()] "
						+ "Cleanup: " + e.toString());
			}
			try { if (dis != null) dis.close(); } catch (Exception e) {
				Logger.writeRaw(Logger.timestamp() + " [ERROR] [RMSLogWriter.getLogRecord()] "
						+ "Cleanup: " + e.toString());
			}
		}
		
		return null;
	}
}
