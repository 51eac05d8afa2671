package javax.microedition.rms;

/**
 * Walks the records of a RecordStore; RecordStore.enumerateRecords creates one.
 */
public interface RecordEnumeration {
	void destroy();

	boolean hasNextElement();

	boolean hasPreviousElement();

	boolean isKeptUpdated();

	void keepUpdated(boolean keepUpdated);

	byte[] nextRecord();

	int nextRecordId();

	int numRecords();

	byte[] previousRecord();

	int previousRecordId();

	void rebuild();

	void reset();
}
