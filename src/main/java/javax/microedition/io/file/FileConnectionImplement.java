package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Adapts java.io.File to the J2ME FileConnection interface; only existence, size, name, listing,
 * create, delete, mkdir and the streams reach the file.
 */
public class FileConnectionImplement implements FileConnection {

	private File file;
	

	public FileConnectionImplement(File file) {
		this.file = file;
	}
	
	public FileConnectionImplement(String path) {
		// strip the "file://" scheme, keeping the leading slash of the path
		String realPath = path.substring("file://".length());
		this.file = new File(realPath);
	}

	@Override
	public long availableSize() {
		return 0;
	}

	@Override
	public boolean canRead() {
		// Fixed values, not checked against the file; the same holds for the other members
		// returning false, 0 or null.
		return false;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void close() {
		
	}

	@Override
	public void create() throws IOException {
		// The boolean result is discarded, so an existing file is not reported.
		file.createNewFile();
	}

	@Override
	public void delete() {
		file.delete();
	}

	@Override
	public long directorySize(boolean arg0) {
		return 0;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() {
		return file.length();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public long lastModified() {
		return 0;
	}

	@Override
	public Enumeration list() {
		String [] list = file.list();
		Vector temp = new Vector();
		// File.list() returns null for a non-directory or on I/O error; an empty enumeration is
		// returned instead.
		if(list != null) {
			for(int i = 0; i < list.length; i++) {
				temp.addElement(list[i]);
			}
		}
		return temp.elements();
	}

	@Override
	public Enumeration list(String arg0, boolean arg1) {
		return null;
	}

	@Override
	public void mkdir() {
		
		file.mkdir();

	}

	@Override
	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(new FileInputStream(file));
	}

	@Override
	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		return new DataOutputStream(new FileOutputStream(file));
	}

	@Override
	public InputStream openInputStream() throws FileNotFoundException {
		
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputStream() throws FileNotFoundException {
		
		return new FileOutputStream(file);
	}

	@Override
	public OutputStream openOutputStream(long arg0) {
		return null;
	}

	@Override
	public void rename(String path) {
		
	}

	@Override
	public void setFileConnection(String arg0) {
		
	}

	@Override
	public void setHidden(boolean arg0) {
		
	}

	@Override
	public void setReadable(boolean arg0) {
		
	}

	@Override
	public void setWritable(boolean arg0) {
		
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public void truncate(long arg0) {
		
	}

	@Override
	public long usedSize() {
		return 0;
	}

}
