/*
 * Keeps typed settings in a Hashtable keyed by name and stores them as one serialized record in a
 * MIDP record store. The named constructor loads that record at once. Each put method changes the
 * table and sets dirty, and save writes the whole table only while dirty is set. Every entry is
 * written as a type tag byte, the UTF key, then the value, and load reads the same layout back
 * through the put methods. A static quicksort for Vectors shares no state with the settings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordSettings {
	
	/**
	 * Set by every put method and cleared only by a successful load; save returns early while it
	 * is false.
	 */
	public boolean dirty;

	/**
	 * Holds boxed Byte, Short, Integer, Long, Float, Character, String or float[] values; the
	 * typed getters cast, so reading a key with a getter of another type throws
	 * ClassCastException.
	 */
	public Hashtable values;

	public String storeName;

	/**
	 * Leaves values and storeName null, so they must be assigned before load, save or any accessor
	 * is used.
	 */
	public RecordSettings() {
	}

	/**
	 * Sorts in place by the comparator's order; an empty or one-element Vector gives hi0 not above
	 * lo0 and returns at once.
	 */
	static public void sort(Vector vect, ObjectComparator cmp) {
		quickSort(vect, cmp, 0, vect.size() - 1);
	}

	/**
	 * Partitions around the middle element: lo stops at an element not below the pivot, hi at one
	 * not above it, and the two are swapped, so the pivot value stops both scans inside the range.
	 * For 3,1,2 the pivot is 1; lo stops at 3 and hi at 1, the swap gives 1,3,2, and recursion
	 * then sorts 3,2.
	 */
	static private void quickSort(Vector vect, ObjectComparator cmp, int lo0, int hi0) {
		if (lo0 >= hi0)	return;

		int lo = lo0;
		int hi = hi0;
		Object pivot = vect.elementAt((lo0 + hi0) /2);

		do {
			while (cmp.compare(vect.elementAt(lo), pivot) < 0) ++lo;
			while (cmp.compare(vect.elementAt(hi), pivot) > 0) --hi;

			if (lo <= hi) {
				Object temp = vect.elementAt(lo);
				vect.setElementAt(vect.elementAt(hi), lo);
				vect.setElementAt(temp, hi);
				++lo;
				--hi;
			}
		} while (lo <= hi);
	
		// After the loop hi is below lo, so the left range holds elements not above the pivot and
		// the right range elements not below it.
		if (lo0 < hi) quickSort(vect, cmp, lo0, hi);
		if (lo < hi0) quickSort(vect, cmp, lo, hi0);
	}

	public RecordSettings(String recordStoreName) {
		storeName = recordStoreName;
		values = new Hashtable();
		load();
	}

	/**
	 * Reads record ID 1 in the layout that save writes: an int entry count, then per entry a tag
	 * byte from 0 to 7, a UTF key and the value, with a short length before a float array's
	 * floats. Returns false when the store is missing or reading fails; values is replaced only
	 * after the count is read, so entries read before a failure stay in the new table.
	 */
	public boolean load() {
		RecordStore rs = null;
		DataInputStream dis = null;

		try {
			// Passing false makes a missing store throw RecordStoreException instead of creating
			// an empty one.
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] recordData = rs.getRecord(1);
			int totalRecords;

			dis = new DataInputStream(new ByteArrayInputStream(recordData));

			totalRecords = dis.readInt();
			values = new Hashtable(totalRecords);

			for (int i = 0; i < totalRecords; i++) {
				switch (dis.readByte()) {
					case 0: // Byte
						putByte(dis.readUTF(), dis.readByte());
						break;

					case 1: // Short
						putShort(dis.readUTF(), dis.readShort());
						break;

					case 2: // Int
						putInt(dis.readUTF(), dis.readInt());
						break;

					case 3: // Long
						putLong(dis.readUTF(), dis.readLong());
						break;

					case 4: // String
						putString(dis.readUTF(), dis.readUTF());
						break;

					case 5: //Character
						putChar(dis.readUTF(), dis.readChar());
						break;

					case 6: // float [] array
						String key = dis.readUTF();
						float[] fa = new float[dis.readShort()];
						for (int j = 0; j < fa.length; j++)
							fa[j] = dis.readFloat();
						putFloatArray(key, fa);
						break;

					case 7: // Float
						putFloat(dis.readUTF(), dis.readFloat());
						break;
				}
			}

		} catch (IOException ex) {
			return false;

		} catch (RecordStoreException rsex) {
			return false;

		} finally {
			try {
				if(dis!=null) dis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				if(rs!=null) rs.closeRecordStore();
			} catch (RecordStoreException rsex) {
				rsex.printStackTrace();
			}
		}

		// The put calls above set dirty, so it is cleared here to keep freshly loaded settings
		// from being written back.
		dirty = false;
		return true;
	}

	public void putChar(String key, char value) {
		values.put(key, new Character(value));
		dirty = true;
	}

	public float[] getFloatArray(String key, float[] defaultVal) {
		if (values.containsKey(key) == false) return defaultVal;
		return (float[]) values.get(key);
	}

	public void putString(String key, String value) {
		values.put(key, value);
		dirty = true;
	}

	public void putFloatArray(String key, float[] value) {
		values.put(key, value);
		dirty = true;
	}

	public int getInt(String key, int defaultVal) {
		if (values.containsKey(key) == false) return defaultVal;
		return ((Integer) values.get(key)).intValue();
	}

	public void putInt(String key, int value) {
		values.put(key, new Integer(value));
		dirty = true;
	}

	public void putLong(String key, long value) {
		values.put(key, new Long(value));
		dirty = true;
	}
	
	public void putShort(String key, short value) {
		values.put(key, new Short(value));
		dirty = true;
	}

	public float getFloat(String key, float defaultVal) {
		if (values.containsKey(key) == false) return defaultVal;
		return ((Float) values.get(key)).floatValue();
	}

	public void putFloat(String key, float value) {
		values.put(key, new Float(value));
		dirty = true;
	}

	public byte getByte(String key, byte defaultVal) {
		if (values.containsKey(key) == false) return defaultVal;
		return ((Byte) values.get(key)).byteValue();
	}

	public void putByte(String key, byte value) {
		values.put(key, new Byte(value));
		dirty = true;
	}

	/**
	 * Returns true without touching storage when nothing changed; otherwise serializes every entry
	 * in Hashtable enumeration order, so the byte order may differ between saves.
	 */
	public boolean save() {
		if (!dirty) return true;

		RecordStore rs = null;
		DataOutputStream dos = null;
		byte [] recordData = null;

		try {
			// Passing true creates the store on the first save.
			rs = RecordStore.openRecordStore(storeName, true);

			// Store settings in a byte array
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			dos = new DataOutputStream(bout);
			// The count goes first so that load knows how many tagged entries follow.
			dos.writeInt(values.size());

			Object valObj = null;
			for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
				String valName = (String) e.nextElement();
				valObj = values.get(valName);

				if (valObj instanceof Byte) {
					dos.writeByte(0);
					dos.writeUTF(valName);
					dos.writeByte(((Byte) valObj).byteValue());
				} else if(valObj instanceof Short) {
					dos.writeByte(1);
					dos.writeUTF(valName);
					dos.writeShort(((Short) valObj).shortValue());
				} else if (valObj instanceof Integer) {
					dos.writeByte(2);
					dos.writeUTF(valName);
					dos.writeInt(((Integer) valObj).intValue());
				} else if (valObj instanceof Long) {
					dos.writeByte(3);
					dos.writeUTF(valName);
					dos.writeLong(((Long) valObj).longValue());
				} else if (valObj instanceof String) {
					dos.writeByte(4);
					dos.writeUTF(valName);
					dos.writeUTF((String) valObj);
				} else if (valObj instanceof Character) {
					dos.writeByte(5);
					dos.writeUTF(valName);
					dos.writeChar(((Character) valObj).charValue());
				} else if (valObj instanceof float[]) {
					dos.writeByte(6);
					dos.writeUTF(valName);
					float[] fa = (float[]) valObj;
					// The length is written as a short to match the readShort in load.
					dos.writeShort(fa.length);
					for (int i = 0; i < fa.length; i++) {
						dos.writeFloat(fa[i]);
					}
				} else if (valObj instanceof Float) {
					dos.writeByte(7);
					dos.writeUTF(valName);
					dos.writeFloat(((Float) valObj).floatValue());
				}
			}
			recordData = bout.toByteArray();
			// The first save adds record ID 1, which is the ID load() reads; later saves rewrite
			// it in place, so a failed write keeps the settings stored before.
			if (rs.getNumRecords() == 0) rs.addRecord(recordData, 0, recordData.length);
			else rs.setRecord(1, recordData, 0, recordData.length);

		} catch (RecordStoreException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		} finally {
			try {
				if(dos!=null) dos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				if(rs!=null) rs.closeRecordStore();
			} catch (RecordStoreException rsex) {
				rsex.printStackTrace();
			}
		}
		return true;
	}
}
