/*
 * Presents a java.net.HttpURLConnection through the J2ME HttpConnection interface. Most methods
 * forward directly to the wrapped connection. Output is switched on only in the two output-stream
 * methods, and close disconnects. Request settings must be made before any call that sends the
 * request, such as getResponseCode or opening a stream.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class HttpImplement  implements HttpConnection {
	
	private HttpURLConnection connection = null;
	
	public HttpImplement(HttpURLConnection connection) {
		// Output is enabled only when a body is opened: HttpURLConnection treats a connection with
		// output as a request with a body, and would switch a plain GET to POST.
		connection.setDoInput(true);
		
		this.connection = connection;
	}

	@Override
	public void close() {
		connection.disconnect();
	}

	@Override
	public String getEncoding() {
		return connection.getContentEncoding();
	}

	@Override
	public String getHeaderField(String key) {
		return connection.getHeaderField(key);
	}

	@Override
	public String getHeaderFieldKey(int index) {
		return connection.getHeaderFieldKey(index);
	}

	@Override
	public String getHost() {
		// The host comes from the request URL, not from the response.
		return connection.getURL().getHost();
	}

	@Override
	public long getLength() {
		// HttpURLConnection gives -1 when the length is unknown.
		return connection.getContentLength();
	}

	@Override
	public String getRequestProperty(String name) {
		return connection.getRequestProperty(name);
	}

	@Override
	public int getResponseCode() throws IOException {
		// Sends the request if it has not been sent yet, so request settings must come before this
		// call.
		return connection.getResponseCode();
	}

	@Override
	public String getResponseMessage() {
		return "";
	}

	@Override
	public String getType() {
		return connection.getContentType();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(connection.getInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		// setDoOutput must run before the connection is made; after that, HttpURLConnection throws
		// IllegalStateException.
		connection.setDoOutput(true);
		return new DataOutputStream(connection.getOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	@Override
	public void setRequestMethod(String method) {
		try {
			// On a ProtocolException, such as for an unknown method, the error is printed and the
			// earlier method stays in effect.
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRequestProperty(String field, String value) {
		connection.setRequestProperty(field, value);
	}

}
