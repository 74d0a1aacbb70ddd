/*
 * Keeps byte values under byte keys in one MIDP record store, opened lazily by open(), which reads
 * every record once to map each key string to its record id. load, save and delete then find
 * records through that map. commit closes the store, so the next call reopens it and rebuilds the
 * map. The String methods wrap the byte ones and convert keys with the platform's default
 * encoding.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key/value store kept in one RecordStore. Each record holds the key's
 * length, the key and the value.
 */
public final class HashStore {
	private static final String STORE_NAME = "hashstore";
	private static RecordStore store = null;
	private static Hashtable recordIds = null;

	private static RecordStore open() throws RecordStoreException {
		if (store == null) {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			recordIds = new Hashtable();
			// Record ids start at 1. getRecord throws for an id that was deleted, and the empty
			// catch skips that id.
			for (int id = 1; id < store.getNextRecordID(); id++) {
				try {
					byte[] record = store.getRecord(id);
					// record[0] & 0xff reads the length byte as 0-255, so a 200-byte key is not
					// read as -56.
					recordIds.put(new String(record, 1, record[0] & 0xff), new Integer(id));
				} catch (RecordStoreException e) {
				}
			}
		}
		return store;
	}

	public static synchronized byte[] load(byte[] key) {
		try {
			RecordStore rs = open();
			Integer id = (Integer) recordIds.get(new String(key));
			if (id == null)
				return null;
			byte[] record = rs.getRecord(id.intValue());
			// The value starts after the length byte and the key: a 3-byte key puts it at offset
			// 4.
			int offset = 1 + (record[0] & 0xff);
			byte[] value = new byte[record.length - offset];
			System.arraycopy(record, offset, value, 0, value.length);
			return value;
		} catch (Throwable t) {
			return null;
		}
	}

	public static synchronized void save(byte[] key, byte[] value) throws RecordStoreException {
		RecordStore rs = open();
		byte[] record = new byte[1 + key.length + value.length];
		record[0] = (byte) key.length;
		System.arraycopy(key, 0, record, 1, key.length);
		System.arraycopy(value, 0, record, 1 + key.length, value.length);
		Integer id = (Integer) recordIds.get(new String(key));
		if (id != null) {
			rs.setRecord(id.intValue(), record, 0, record.length);
		} else {
			recordIds.put(new String(key), new Integer(rs.addRecord(record, 0, record.length)));
		}
	}

	public static synchronized void delete(byte[] key) {
		try {
			RecordStore rs = open();
			Integer id = (Integer) recordIds.remove(new String(key));
			if (id != null)
				rs.deleteRecord(id.intValue());
		} catch (Throwable t) {
		}
	}

	public static int sizeOf(byte[] key) {
		byte[] value = load(key);
		return value == null ? 0 : value.length;
	}

	/** Closes the store; it is opened again on the next access. */
	public static synchronized void commit() {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Throwable t) {
		}
		store = null;
	}

	public static byte[] read(String key) throws IOException {
		byte[] value = load(key.getBytes());
		if (value == null)
			throw new IOException("No record " + key);
		return value;
	}

	public static void write(String key, byte[] value) throws RecordStoreException {
		save(key.getBytes(), value);
	}

	/** Decodes a name: each char is raised by the count of chars from it to the end. */
	public static String decode(String encoded) {
		StringBuffer sb = new StringBuffer();
		int length = encoded.length();
		for (int i = 0; i < length; i++)
			sb.append((char) (encoded.charAt(i) + length - i));
		return sb.toString();
	}
}
