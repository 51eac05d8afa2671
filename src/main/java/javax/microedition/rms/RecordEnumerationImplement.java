/*
 * Walks a fixed array of record IDs forward only, using index as a cursor that starts before the
 * first element; nextRecord reads from the store that made the enumeration, and rebuild takes
 * the store's ids again. The backward navigation methods return fixed values.
 */
package javax.microedition.rms;

public class RecordEnumerationImplement implements RecordEnumeration {
	private int[] records;
	private int index;
	RecordStore store;
	RecordFilter filter;
	RecordComparator comparator;

	public RecordEnumerationImplement(int[] records) {
		this.records = records;
		index = -1;
	}

	@Override
	public void destroy() {

	}

	@Override
	public boolean hasNextElement() {
		boolean hasNextElement = true;
		if (records != null && records.length > 0) {
			// At -1 nothing has been read yet, so a non-empty array always has a next element; for
			// {5, 9} this stays true after 5 is read and turns false after 9.
			if (index != -1 && index >= records.length - 1) {
				hasNextElement = false;
			}
		} else hasNextElement = false;
		return hasNextElement;
	}

	@Override
	public boolean hasPreviousElement() {
		return false;
	}

	@Override
	public boolean isKeptUpdated() {
		return false;
	}

	@Override
	public void keepUpdated(boolean keepUpdated) {

	}

	@Override
	public byte[] nextRecord() {
		int id = nextRecordId();
		try {
			return id == -1 ? null : store.getRecord(id);
		} catch (RecordStoreException e) {
			return null;
		}
	}

	@Override
	public int nextRecordId() {
		index++;
		// Returns -1 once the cursor passes the last ID.
		return index > records.length - 1 ? -1 : records[index];
	}

	@Override
	public int numRecords() {
		return records == null ? 0 : records.length;
	}

	@Override
	public byte[] previousRecord() {
		return null;
	}

	@Override
	public int previousRecordId() {
		return 0;
	}

	@Override
	public void rebuild() {
		records = store.recordIds(filter, comparator);
		index = -1;
	}

	@Override
	public void reset() {
		index = -1;
	}
}
