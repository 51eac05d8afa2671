/*
 * Presents a connected java.net.Socket through the J2ME SocketConnection interface. Addresses,
 * ports and streams come straight from the socket. Each open call wraps the socket's own streams
 * again rather than creating new ones.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketImplement implements SocketConnection {
	
	Socket socket;

	public SocketImplement(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void close() throws IOException {
		// Closing the socket also closes any streams taken from it.
		socket.close();
	}

	@Override
	public String getAddress() {
		// The remote peer's IP address as text, without a host-name lookup.
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}

	@Override
	public int getSocketOption(byte option) {
		return 0;
	}

	@Override
	public void setSocketOption(byte option, int value) {
		
		
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(socket.getInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		// Closing a stream returned here also closes the socket.
		return new DataOutputStream(socket.getOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

}
