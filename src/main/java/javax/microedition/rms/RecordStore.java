/*
 * Holds each named store's records in a TreeMap keyed by id, and writes the whole map to a file
 * after every add or set. openRecordStore shares one instance per name among all openers through a
 * static table and counts the opens. closeRecordStore drops the instance when the count reaches
 * zero; after that, methods that call checkOpen on it throw RecordStoreNotOpenException. Records
 * are copied on add, set and get. An enumeration gets a snapshot of the matching ids along with
 * the store, filter and comparator.
 */
package javax.microedition.rms;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A named store of byte records with ids counted from 1. Each store is one file in the app's
 * private storage, rewritten on every change, so its records outlive the app.
 */
public class RecordStore {
	/**
	 * A second openRecordStore of the same name gets the same object, so all openers see one set
	 * of records.
	 */
	private static final Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Only grows, and is saved with the records, so ids are not handed out again after a restart.
	 */
	private int nextId = 1;
	/**
	 * Opens not yet matched by closeRecordStore; zero means closed.
	 */
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreException {
		RecordStore store = openStores.get(name);
		if (store == null) {
			File file = new File(filesDir(), name + ".rms");
			// Without createIfNecessary a missing file is an error; an existing file is loaded
			// whatever the flag.
			if (!file.exists() && !createIfNecessary) {
				throw new RecordStoreNotFoundException(name);
			}
			store = new RecordStore(name, file);
			if (file.exists()) {
				store.load();
			} else {
				// A new store writes its empty file at once (nextId 1, count 0), so a later open
				// finds it even with createIfNecessary false.
				store.save();
			}
			openStores.put(name, store);
		}
		// Counts every open, the first included, so two opens need two closes before the name
		// leaves the table.
		store.openCount++;
		return store;
	}

	/** The files folder of the running application, which needs no Activity to be found. */
	private static File filesDir() throws RecordStoreException {
		try {
			// Calls ActivityThread.currentApplication by reflection; any failure, including a
			// NullPointerException from a null context, becomes a RecordStoreException.
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return context.getFilesDir();
		} catch (Exception e) {
			throw new RecordStoreException("no application context: " + e);
		}
	}

	public void closeRecordStore() throws RecordStoreException {
		// Holds the class lock that openRecordStore holds, so a close and an open of the same name
		// cannot interleave.
		synchronized (RecordStore.class) {
			checkOpen();
			// The records stay in the file, and a later open loads a new instance from it.
			if (--openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		// The first three adds to a new store return 1, 2 and 3.
		int id = nextId++;
		// Stores a copy of numBytes bytes from offset, so later writes to the caller's array don't
		// reach the record.
		records.put(id, copy(data, offset, numBytes));
		save();
		return id;
	}

	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		checkOpen();
		byte[] data = records.get(recordId);
		if (data == null) {
			throw new InvalidRecordIDException(name + ": " + recordId);
		}
		// Hands out a copy, so the caller can't change the stored record through the array.
		return copy(data, 0, data.length);
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		checkOpen();
		// setRecord only replaces a record; it never creates one or moves nextId.
		if (!records.containsKey(recordId)) {
			throw new InvalidRecordIDException(name + ": " + recordId);
		}
		records.put(recordId, copy(newData, offset, numBytes));
		save();
	}

	public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator,
			boolean keepUpdated) throws RecordStoreNotOpenException {
		checkOpen();
		RecordEnumerationImplement enumeration = new RecordEnumerationImplement(recordIds(filter, comparator));
		enumeration.store = this;
		enumeration.filter = filter;
		enumeration.comparator = comparator;
		return enumeration;
	}

	/** The ids of the records the filter takes, in the comparator's order, else in id order. */
	synchronized int[] recordIds(RecordFilter filter, final RecordComparator comparator) {
		Vector<Integer> ids = new Vector<Integer>();
		// TreeMap iterates in ascending key order, which gives id order when there is no
		// comparator; the filter sees the stored arrays themselves.
		for (Map.Entry<Integer, byte[]> entry : records.entrySet()) {
			if (filter == null || filter.matches(entry.getValue())) {
				ids.addElement(entry.getKey());
			}
		}
		if (comparator != null) {
			// Collections.sort is stable, so records the comparator finds EQUIVALENT keep their id
			// order.
			Collections.sort(ids, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return comparator.compare(records.get(a), records.get(b));
				}
			});
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.elementAt(i);
		}
		return result;
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount == 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] result = new byte[numBytes];
		// Skipping arraycopy for zero bytes lets data be null then, giving an empty record.
		if (numBytes > 0) {
			System.arraycopy(data, offset, result, 0, numBytes);
		}
		return result;
	}

	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				// Layout, all ints from DataInput: nextId, the record count, then each record's
				// id, length and bytes. nextId 2 with one 3-byte record takes 4+4+4+4+3 = 19
				// bytes.
				nextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					// A short file throws EOFException here, which becomes a RecordStoreException.
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		try {
			// FileOutputStream truncates the file first, so every save writes the whole store
			// again in the load layout.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> entry : records.entrySet()) {
					out.writeInt(entry.getKey());
					out.writeInt(entry.getValue().length);
					out.write(entry.getValue());
				}
			} finally {
				// close flushes the buffer; without it the end of the data could stay unwritten.
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}
}
