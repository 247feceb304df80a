/*
 * Keeps one cached wrapper per record store name over the MIDP record management API and stores
 * StreamSerializable objects as records. packObject turns an object into bytes through a
 * DataOutputStream, and get feeds a record's bytes back into a caller-supplied object. init() must
 * run before the store and record operations succeed, and cleanUp clears that flag again and
 * closes every cached store. Record operations reach the store through openRecordStore, and
 * record-store failures are rethrown as AppException with an ERROR_ code, or 0 when none matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ObjectStore {
	/**
	 * These codes come from AppException.nextId(), so callers compare against the constants, not
	 * fixed numbers.
	 */
	public static final int ERROR_FULL = AppException.nextId();
	public static final int ERROR_INVALID_ID = AppException.nextId();
	public static final int ERROR_IO = AppException.nextId();
	public static final int ERROR_OTHER = AppException.nextId();
	public static final int ERROR_NOT_FOUND = AppException.nextId();
	public static final int ERROR_NOT_INITIALIZED = AppException.nextId();

	/**
	 * Maps each name to its ObjectStore. Entries are added by createStore and removed by
	 * deleteStore and deleteAllStores; cleanUp leaves them cached with a closed store.
	 */
	private static Hashtable stores = new Hashtable();

	private String storeName = null;
	private RecordStore recordStore = null;
	/**
	 * Static, so it gates every instance: getStore returns null while it is false, and the other
	 * operations throw AppException with ERROR_NOT_INITIALIZED.
	 */
	private static boolean initialized = false;


	/**
	 * Opens the record store at once, creating it if missing, so a new instance starts with an
	 * open store. A failure propagates as RecordStoreException for createStore to translate.
	 */
	protected ObjectStore(final String name) throws RecordStoreException {
		storeName = name; 
		recordStore = openRecordStore();
	}

	// Creating and destroying object stores
	private synchronized static ObjectStore createStore(final String name) {
		// Called only from getStore, which already holds the class lock, so the cache lookup and
		// the insert cannot interleave.
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "createStore",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		ObjectStore s = null;
		if (name == null) {
			throw new NullPointerException(
					"[ObjectStore.createStore()] Null pointer");
		}
		try {
			s = new ObjectStore(name);
			stores.put(name, s);
			return s;
		} catch (RecordStoreFullException e) {
			throw new AppException(e, "ObjectStore", "createStore",
					"Error creating the object store ("
					+ name + ")", ERROR_FULL);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "createStore",
					"Error creating the object store ("
					+ name + ")", 0);
		}
	}

	private RecordStore openRecordStore() throws RecordStoreException {
		// A store that an open and close of the same name elsewhere has closed is reopened too;
		// some hosts do not count the opens of a store.
		if (recordStore != null) {
			try {
				// The probe throws RecordStoreNotOpenException on a closed handle, and dropping
				// the reference lets the branch below open a fresh one.
				recordStore.getNextRecordID();
			} catch (RecordStoreNotOpenException e) {
				recordStore = null;
			}
		}
		if (recordStore == null) {
			recordStore = RecordStore.openRecordStore(storeName, true);
		}
		return recordStore;
	}
	
	/**
	 * Closes all open stores and marks the object store as not initialized.
	 */
	public static void cleanUp() {
		// Cleared before closing, so operations that start afterwards fail with
		// ERROR_NOT_INITIALIZED. The stores stay cached and reopen through openRecordStore after
		// the next init().
		initialized = false;
		Enumeration e = stores.elements();
		while(e.hasMoreElements()) {
			try {
				ObjectStore s = (ObjectStore) e.nextElement();
				// Under the store's lock, so no set, get or create is halfway through it
				synchronized (s) {
					if (s.recordStore != null) {
						s.recordStore.closeRecordStore();
						s.recordStore = null;
					}
				}
			} catch (RecordStoreException e2) {
				// A close failure is logged and the loop moves on, so one failing store does not
				// keep the others open.
				Logger.error("[ObjectStore.cleanUp()] Error closing the store: "
						+ e2.toString());
			}
		}
	}
	
	public static synchronized void init() {
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void deleteStore(final String name) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "deleteStore",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		if (name == null) {
			throw new NullPointerException(
					"[ObjectStore.deleteStore()] Null pointer");
		}
		// Only a cached store is deleted; a record store of this name that is not in the cache is
		// left untouched.
		ObjectStore store = (ObjectStore) stores.remove(name);
		if (store != null) store.clear();
	}

	public static synchronized void deleteAllStores() {	
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "deleteAllStores",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		Enumeration e = stores.elements();
		while(e.hasMoreElements()) {
			ObjectStore s = (ObjectStore)(e.nextElement());
			// An AppException from one clear ends the loop before stores.clear(), so the remaining
			// entries stay cached.
			s.clear();
		}
		stores.clear();
	}

	public static synchronized ObjectStore getStore(final String name) {
		// Unlike the other operations, this returns null instead of throwing when not initialized,
		// so callers must check the result.
		if (!initialized) return null;
		if (name == null) {
			throw new NullPointerException(
					"[ObjectStore.getStore()] Null popinter");
		}
		ObjectStore s = (ObjectStore) stores.get(name);
		// The first request for a name creates and caches the store; later requests return the
		// same instance.
		if (s == null) {
			s = createStore(name);
		}
		return s;
	}

	// Creating, storing and retrieving objects
	private synchronized byte[] packObject(final StreamSerializable s) {
		if (s == null) {
			throw new NullPointerException(
					"[ObjectStore.packObject()] Null pointer");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		try {
			s.writeTo(dOut);
			// Pushes anything still held by the data stream into bOut before the bytes are copied
			// out.
			dOut.flush();
			return bOut.toByteArray();
		} catch (IOException e) {
			throw new AppException(e, "ObjectStore", "packObject",
					"I/O error while packing object (Store: " +
					storeName + ")", ERROR_IO);
		} finally {
			// Close failures are only logged, so they never replace the returned bytes or an
			// AppException already being thrown.
			try {
				if (bOut != null) bOut.close();
			} catch (Exception e2) {
				Logger.error("[ObjectStore.packObject()] Cleanup: " +
						e2.toString());
			}
			try {
				if (dOut != null) dOut.close();
			} catch (Exception e2) {
				Logger.error("[ObjectStore.packObject()] Cleanup: " +
						e2.toString());
			}
		}
	}

	public synchronized int create(final StreamSerializable object) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "create"
					, "The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		if (object == null) {
			throw new NullPointerException(
					"[ObjectStore.create()] Null pointer");
		}
		byte[] data;
		try {
			data = packObject(object);
			// Returns the ID the record store assigns. MIDP record IDs start at 1, which is why
			// set, get and delete reject 0 and below.
			return openRecordStore().addRecord(data, 0, data.length);
		} catch (RecordStoreFullException e) {
			throw new AppException(e, "ObjectStore", "create",
					"Error creating object record (Store: "
						+ storeName + ")", ERROR_FULL);
		} catch (RecordStoreNotFoundException e) {
			throw new AppException(e, "ObjectStore", "create",
					"Error creating object record (Store: "
						+ storeName + ")", ERROR_NOT_FOUND);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "create",
					"Error creating object record (Store: "
						+ storeName + ")", 0);
		}
	}

	public void setSilently(final int recordId, final StreamSerializable object) {
		// Any exception from set, including AppException and the argument checks, is logged and
		// swallowed, so the caller cannot tell whether the object was saved.
		try {
			set(recordId, object);
		} catch (Exception e) {
			Logger.error("[ObjectStore.setSilently()] Could not save object to the store: " +
					e.toString());
		}
	}
	
	public synchronized void set(final int recordId, 
								 final StreamSerializable object) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "set",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		if (recordId <= 0) {
			throw new IllegalArgumentException(
					"[ObjectStore.set()] Invalid object ID (" + recordId
					+ ")");
		}
		if (object == null) {
			throw new NullPointerException(
					"[ObjectStore.set()] Null pointer");
		}
		byte[] data;
		try {
			data = packObject(object);
			// setRecord only replaces an existing record. An unknown ID surfaces as
			// ERROR_INVALID_ID instead of creating a record, so new objects go through create.
			openRecordStore().setRecord(recordId, data, 0, data.length);
		} catch (InvalidRecordIDException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error storing object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_INVALID_ID);
		} catch (RecordStoreFullException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error storing object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_FULL);
		} catch (RecordStoreNotFoundException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error storing object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_NOT_FOUND);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error storing object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", 0);
		}
	}
	
	public int getNextId() {
		try {
			// Uses the cached handle without reopening it, so it returns -1 whenever no store is
			// open, such as after cleanUp or clear, as well as on any error.
			if (recordStore == null) return -1;
			return recordStore.getNextRecordID(); 
		} catch (Exception e) {
			Logger.error("[ObjectStore.getNextId()] Could not ID of the next record: " +
					e.toString());
			return -1;
		}
	}

	public synchronized void get(final int recordId, 
			final StreamSerializable object) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "get",
					"The object store is not initialized (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_NOT_INITIALIZED);
		}
		if (recordId <= 0) {
			throw new IllegalArgumentException(
					"[ObjectStore.get()] Invalid record ID (ID: "
					+ recordId + ")");
		}
		if (object == null) {
			throw new NullPointerException(
					"[ObjectStore.get()] Null pointer");
		}
		byte[] data;
		ByteArrayInputStream bIn = null;
		DataInputStream dIn = null;
		try {
			data = openRecordStore().getRecord(recordId);
			bIn = new ByteArrayInputStream(data);
			dIn = new DataInputStream(bIn);
			// The caller's object is filled in place. An EOFException from reading past the end of
			// the record is an IOException and maps to ERROR_IO.
			object.readFrom(dIn);
		} catch (IOException e) {
			throw new AppException(e, "ObjectStore", "get",
					"Error reading object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_IO);
		} catch (InvalidRecordIDException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error reading object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_INVALID_ID);
		} catch (RecordStoreFullException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error reading object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_FULL);
		} catch (RecordStoreNotFoundException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error reading object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", ERROR_NOT_FOUND);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "set",
					"Error reading object (Store: " +
					storeName + ", ID: "
					+ recordId + ")", 0);
		} finally {
			try {
				if (dIn != null) dIn.close();
			} catch (Exception e2) {
				Logger.error("[ObjectStore.get()] Cleanup: " +
						e2.toString());
			}
			try {
				if (bIn != null) bIn.close();
			} catch (Exception e2) {
				Logger.error("[ObjectStore.get()] Cleanup: " +
						e2.toString());
			}
		}
	}

	public synchronized void delete(final int recordId) {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "delete",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		if (recordId <= 0) {
			throw new IllegalArgumentException(
					"[ObjectStore.delete()] Invalid record ID ("
					+ recordId + ")");
		}
		try {
			// Deleting an unknown ID maps to ERROR_INVALID_ID.
			openRecordStore().deleteRecord(recordId);
		} catch (InvalidRecordIDException e) {
			throw new AppException(e, "ObjectStore", "delete",
					"Error deleting record (Store: " + storeName +
					", ID: " + recordId + ")", ERROR_INVALID_ID);
		} catch (RecordStoreFullException e) {
			throw new AppException(e, "ObjectStore", "delete",
					"Error deleting record (Store: " + storeName +
							", ID: " + recordId + ")", ERROR_FULL);
		} catch (RecordStoreNotFoundException e) {
			throw new AppException(e, "ObjectStore", "delete",
					"Error deleting record (Store: " + storeName +
							", ID: " + recordId + ")", ERROR_NOT_FOUND);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "delete",
					"Error deleting record (Store: " + storeName +
							", ID: " + recordId + ")", 0);
		}
	}

	public synchronized void clear() {
		if (!initialized) {
			throw new AppException(null, "ObjectStore", "clear",
					"The object store is not initialized",
					ERROR_NOT_INITIALIZED);
		}
		try {
			// The handle is closed first because the record management API will not delete a store
			// that is still open. It is nulled so that, while this instance stays cached, the next
			// call through openRecordStore creates a new, empty store of the same name.
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException e) {
			throw new AppException(e, "ObjectStore", "clear",
					"Error clearing object store (Store: " +
					storeName + ")", 0);
		}
	}
	
}
