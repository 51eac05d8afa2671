/*
 * Picks a Connection by the name's prefix: http and https open a URL connection, socket names open
 * a TCP Socket at once, and file names pass whole to the file implementation; any other name
 * throws IOException.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import javax.microedition.io.file.FileConnectionImplement;

/**
 * Opens "http://", "https://", "socket://host:port" and "file://" connections.
 */
public class Connector {
	public static Connection open(String name) throws IOException {
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return new HttpImplement((HttpURLConnection) new URL(name).openConnection());
		}
		if (name.startsWith("socket://")) {
			int colon = name.lastIndexOf(':');
			return new SocketImplement(new Socket(name.substring("socket://".length(), colon),
					Integer.parseInt(name.substring(colon + 1))));
		}
		if (name.startsWith("file://")) {
			return new FileConnectionImplement(name);
		}
		throw new IOException("no connection for " + name);
	}
}
