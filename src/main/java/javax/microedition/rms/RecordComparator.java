package javax.microedition.rms;

/**
 * Orders the records RecordStore.enumerateRecords hands on.
 */
public interface RecordComparator {
	int EQUIVALENT = 0;
	int FOLLOWS = 1;
	int PRECEDES = -1;

	int compare(byte[] rec1, byte[] rec2);
}
