/*
 * Declares what a TCP connection offers beyond close: the remote and local address and port,
 * socket options read and set by a byte code, and raw or Data streams in each direction.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP connection; SocketImplement carries it over java.net.Socket.
 */
public interface SocketConnection extends Connection {
	String getAddress();

	String getLocalAddress();

	int getLocalPort();

	int getPort();

	int getSocketOption(byte option);

	void setSocketOption(byte option, int value);

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;
}
