package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * A file or folder; FileConnectionImplement carries it over java.io.File.
 */
public interface FileConnection extends Connection {
	long availableSize();

	boolean canRead();

	boolean canWrite();

	void create() throws IOException;

	void delete();

	long directorySize(boolean includeSubDirs);

	boolean exists();

	long fileSize();

	String getName();

	String getPath();

	String getURL();

	boolean isDirectory();

	boolean isHidden();

	boolean isOpen();

	long lastModified();

	/**
	 * Both list forms return a raw Enumeration, so callers cast each element themselves.
	 */
	Enumeration list();

	Enumeration list(String filter, boolean includeHidden);

	void mkdir();

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/**
	 * Takes the byte position where writing starts, unlike the form without an argument.
	 */
	OutputStream openOutputStream(long byteOffset) throws IOException;

	void rename(String newName) throws IOException;

	void setFileConnection(String fileName);

	void setHidden(boolean hidden);

	void setReadable(boolean readable);

	void setWritable(boolean writable);

	long totalSize();

	void truncate(long byteOffset) throws IOException;

	long usedSize();
}
