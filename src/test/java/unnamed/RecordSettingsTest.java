/*
 * Each test opens a RecordSettings under its own store name once Phone.start has the MIDlet
 * running, then reopens it by name to read what was written. The tests cover typed values
 * surviving save and load, defaults for absent keys, that an empty store writes nothing, that a
 * failed save keeps the earlier record, and the static sort.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The settings store that a restart reads back, and its sort. */
public class RecordSettingsTest {

	@Test
	public void everyTypeSurvivesSaveAndLoad() {
		Phone.start();
		RecordSettings store = new RecordSettings("test-settings");
		store.putByte("b", (byte) -3);
		store.putShort("s", (short) 300);
		store.putInt("i", 70000);
		store.putLong("l", 1L << 40);
		store.putString("t", "\u0141\u00f3d\u017a");
		store.putChar("c", 'x');
		store.putFloat("f", 2.5F);
		store.putFloatArray("a", new float[] { 1.0F, -0.5F });
		store.save();
		// A second instance reads the written record, so each check goes through load rather than
		// the first object's map, and it starts clean.
		RecordSettings loaded = new RecordSettings("test-settings");
		assertFalse(loaded.dirty);
		assertEquals(-3, loaded.getByte("b", (byte) 0));
		// Types with no getter used here are read from the raw map, which must keep the boxed type
		// that was put.
		assertEquals(new Short((short) 300), loaded.values.get("s"));
		assertEquals(70000, loaded.getInt("i", 0));
		assertEquals(new Long(1L << 40), loaded.values.get("l"));
		assertEquals("\u0141\u00f3d\u017a", loaded.values.get("t"));
		assertEquals(new Character('x'), loaded.values.get("c"));
		assertEquals(2.5F, loaded.getFloat("f", 0.0F), 0.0F);
		assertArrayEquals(new float[] { 1.0F, -0.5F }, loaded.getFloatArray("a", null), 0.0F);
	}

	@Test
	public void missingKeysGiveTheirDefaults() {
		Phone.start();
		RecordSettings store = new RecordSettings("test-empty");
		assertTrue(store.values.isEmpty());
		assertEquals(4.0F, store.getFloat("altitude", 4.0F), 0.0F);
		assertEquals(2, store.getInt("view", 2));
		assertEquals(1, store.getByte("layer0", (byte) 1));
		assertArrayEquals(new float[] { 1.0F }, store.getFloatArray("transform", new float[] { 1.0F }), 0.0F);
		// Nothing put, nothing written: the store stays absent.
		store.save();
		// load reports false when no record exists under the name.
		assertFalse(new RecordSettings("test-empty").load());
	}

	@Test
	public void aFailedSaveKeepsTheSettingsSavedBefore() {
		Phone.start();
		RecordSettings store = new RecordSettings("test-failed-save");
		store.putInt("view", 2);
		// This first save must succeed; it is the record the failed save must leave readable.
		assertTrue(store.save());
		// writeUTF takes at most 65535 bytes, so this value cannot be written.
		store.putString("long", new String(new char[70000]).replace('\0', 'a'));
		// The failure comes back as false rather than an exception, and reopening still gives view
		// 2.
		assertFalse(store.save());
		assertEquals(2, new RecordSettings("test-failed-save").getInt("view", 0));
	}

	@Test
	public void sortOrdersWithTheComparatorAndKeepsDuplicates() {
		Vector names = new Vector();
		String[] input = { "Rome", "Cairo", "Paris", "Cairo", "Beijing", "Warsaw" };
		for (int i = 0; i < input.length; i++) {
			names.addElement(input[i]);
		}
		// Sorts the Vector in place with a two-argument comparator; both "Cairo" entries must
		// stay.
		RecordSettings.sort(names, (a, b) -> ((String) a).compareTo((String) b));
		assertEquals("[Beijing, Cairo, Cairo, Paris, Rome, Warsaw]", names.toString());
		Vector empty = new Vector();
		// An empty Vector must pass through without error.
		RecordSettings.sort(empty, (a, b) -> 0);
		assertTrue(empty.isEmpty());
	}
}
