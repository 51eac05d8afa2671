package javax.microedition.rms;

/**
 * Chooses the records RecordStore.enumerateRecords hands on.
 */
public interface RecordFilter {
	boolean matches(byte[] candidate);
}
