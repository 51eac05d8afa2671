/*
 * Covers the record store: ids handed out in order from 1, data kept across close and reopen,
 * enumeration in id order, and the exceptions for a missing store, a missing record and a closed
 * store.
 */
package javax.microedition.rms;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import javax.microedition.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

	@Test
	public void recordsSurviveCloseAndAreEnumeratedInOrder() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("XYJ", true);
		// Only the two bytes from offset 1 are stored, so record 1 holds {1, 2}.
		assertEquals(1, rs.addRecord(new byte[] {9, 1, 2}, 1, 2));
		assertEquals(2, rs.addRecord(new byte[] {3}, 0, 1));
		// An empty record still takes the next id, 3.
		assertEquals(3, rs.addRecord(new byte[0], 0, 0));
		rs.setRecord(2, new byte[] {4, 5}, 0, 2);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("XYJ", false);
		assertEquals(3, rs.getNumRecords());
		assertArrayEquals(new byte[] {1, 2}, rs.getRecord(1));
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		assertEquals(3, e.numRecords());
		assertEquals(1, e.nextRecordId());
		// nextRecordId moved the enumeration past record 1, so it is reset before all three
		// records are read.
		e.reset();
		byte[][] read = new byte[3][];
		int n = 0;
		while (e.hasNextElement()) {
			read[n++] = e.nextRecord();
		}
		assertArrayEquals(new byte[][] {{1, 2}, {4, 5}, {}}, read);
		assertEquals(4, rs.addRecord(new byte[] {7}, 0, 1));
		// rebuild re-reads the store, so the count includes record 4, added after the enumeration
		// was made.
		e.rebuild();
		assertEquals(4, e.numRecords());
		rs.closeRecordStore();
	}

	@Test
	public void missingStoresRecordsAndClosedStoresAreRefused() throws Exception {
		try {
			RecordStore.openRecordStore("none", false);
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
		RecordStore rs = RecordStore.openRecordStore("save", true);
		try {
			// No record with id 1 exists in the new store.
			rs.getRecord(1);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		rs.closeRecordStore();
		try {
			rs.getNumRecords();
			fail();
		} catch (RecordStoreNotOpenException expected) {
		}
	}
}
