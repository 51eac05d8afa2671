package javax.microedition.rms;

/**
 * Any failure of a record store.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
