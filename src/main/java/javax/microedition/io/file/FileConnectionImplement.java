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
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Adapts java.io.File to the J2ME FileConnection interface; the sizes, lastModified, isOpen,
 * isHidden and the setters of the hidden, readable and writable settings do not reach the file.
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
		return file.canRead();
	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public void close() {
		
	}

	@Override
	public void create() throws IOException {
		// If the file already exists, createNewFile leaves it unchanged, and its false result is
		// ignored.
		file.createNewFile();
	}

	@Override
	public void delete() {
		file.delete();
	}

	@Override
	public long directorySize(boolean includeSubDirs) {
		return 0;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() {
		// File.length gives 0 for a missing file.
		return file.length();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getPath() {
		// the folder holding the file, ending with '/'
		return file.getAbsoluteFile().getParent() + "/";
	}

	@Override
	public String getURL() {
		return "file://" + file.getAbsolutePath() + (file.isDirectory() ? "/" : "");
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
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
		// Lists every entry, with no hidden-file filter and no '/' suffix. The result is empty
		// when the file is not a readable directory.
		String [] list = file.list();
		Vector temp = new Vector();
		if(list != null) {
			for(int i = 0; i < list.length; i++) {
				temp.addElement(list[i]);
			}
		}
		return temp.elements();
	}

	@Override
	public Enumeration list(String filter, boolean includeHidden) {
		// '*' in the filter stands for any run of characters; folder names end with '/'.
		String pattern = "\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E";
		File[] files = file.listFiles();
		Vector temp = new Vector();
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				if((includeHidden || !files[i].isHidden()) && files[i].getName().matches(pattern)) {
					temp.addElement(files[i].getName() + (files[i].isDirectory() ? "/" : ""));
				}
			}
		}
		return temp.elements();
	}

	@Override
	public void mkdir() {
		
		// Creates only the last path level, and its result is ignored.
		file.mkdir();

	}

	@Override
	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(new FileInputStream(file));
	}

	@Override
	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		// Opening replaces the existing file contents with an empty file.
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
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		// writes over the bytes from byteOffset on, keeping the rest of the file
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		// Mode "rw" creates a missing file. The RandomAccessFile stays open until the returned
		// stream closes its channel.
		return Channels.newOutputStream(out.getChannel().position(byteOffset));
	}

	@Override
	public void rename(String newName) throws IOException {
		// the new name stays in the same folder, and the connection follows the file
		File renamed = new File(file.getParentFile(), newName);
		// If the rename fails, the connection stays on the old file.
		if(!file.renameTo(renamed)) {
			throw new IOException("cannot rename " + file + " to " + newName);
		}
		file = renamed;
	}

	@Override
	public void setFileConnection(String fileName) {
		
	}

	@Override
	public void setHidden(boolean hidden) {
		
	}

	@Override
	public void setReadable(boolean readable) {
		
	}

	@Override
	public void setWritable(boolean writable) {
		
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public void truncate(long byteOffset) throws IOException {
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			// Only shrinks the file: an offset at or past the end leaves it unchanged. Mode "rw"
			// creates a missing file.
			if(byteOffset < out.length()) {
				out.setLength(byteOffset);
			}
		} finally {
			out.close();
		}
	}

	@Override
	public long usedSize() {
		return 0;
	}

}
