package javax.microedition.io.file;

import static org.junit.Assert.*;

import javax.microedition.MidpTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Collections;

import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class FileConnectionImplementTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(FileConnection fc) throws Exception {
		byte[] data = new byte[(int) fc.fileSize()];
		DataInputStream in = fc.openDataInputStream();
		in.readFully(data);
		in.close();
		return new String(data, "UTF-8");
	}

	@Test
	public void filesAreCreatedListedWrittenReadRenamedTruncatedAndDeleted() throws Exception {
		String dir = tmp.getRoot().getPath();
		FileConnection folder = (FileConnection) Connector.open("file://" + dir + "/");
		assertTrue(folder.isDirectory());
		assertEquals("file://" + dir + "/", folder.getURL());
		FileConnection sub = (FileConnection) Connector.open("file://" + dir + "/saves");
		sub.mkdir();

		FileConnection fc = (FileConnection) Connector.open("file://" + dir + "/a.txt");
		assertFalse(fc.exists());
		fc.create();
		assertTrue(fc.exists() && fc.canRead() && fc.canWrite() && !fc.isDirectory());
		// getPath gives the containing directory with a trailing slash, not the file name.
		assertEquals(dir + "/", fc.getPath());
		new File(dir, ".hidden.txt").createNewFile();
		// The hidden file and the saves directory are left out here, so only a.txt matches; with
		// hidden entries included, the next line counts a.txt, .hidden.txt and saves/.
		assertEquals(Collections.singletonList("a.txt"), Collections.list(folder.list("*.txt", false)));
		assertEquals(3, Collections.list(folder.list("*", true)).size());
		// Directories come back from list with a trailing slash.
		assertTrue(Collections.list(folder.list("s*", false)).contains("saves/"));

		OutputStream out = fc.openOutputStream();
		out.write("hello".getBytes("UTF-8"));
		out.close();
		// Writing from byte offset 1 overwrites only "el", so "hello" becomes "hELlo" and the tail
		// is kept.
		out = fc.openOutputStream(1);
		out.write("EL".getBytes("UTF-8"));
		out.close();
		assertEquals("hELlo", read(fc));

		fc.rename("b.txt");
		assertEquals("b.txt", fc.getName());
		assertFalse(new File(dir, "a.txt").exists());
		fc.truncate(3);
		// Truncating a 3-byte file to 10 leaves it as "hEL", as the read below shows.
		fc.truncate(10);
		assertEquals("hEL", read(fc));

		fc.delete();
		assertFalse(new File(dir, "b.txt").exists());
	}
}
