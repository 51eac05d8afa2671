package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP request and its response; HttpImplement carries it over java.net.HttpURLConnection.
 */
public interface HttpConnection extends Connection {
	String getEncoding();

	String getHeaderField(String name);

	String getHeaderFieldKey(int n);

	String getHost();

	long getLength();

	String getRequestProperty(String key);

	int getResponseCode() throws IOException;

	String getResponseMessage();

	String getType();

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void setRequestMethod(String method);

	void setRequestProperty(String key, String value);
}
