package javax.microedition.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates the players: from a stream, or from the path of an asset.
 */
public class Manager {

	/**
	 * PlayerNomen plays from a file, so a stream that is not a FileInputStream (an asset's, for one)
	 * is copied to a temporary file first. The type is not needed: Android finds it in the data.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException {
		if (stream instanceof FileInputStream) {
			return new PlayerNomen(stream);
		}
		File file = File.createTempFile("player", null);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = stream.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				stream.close();
			}
			return new PlayerNomen(new FileInputStream(file));
		} finally {
			file.delete();
		}
	}

	/** Plays the asset at this path (a leading '/' is allowed). */
	public static Player createPlayer(String locator) throws IOException {
		return new PlayerNomen(locator);
	}
}
