/*
 * Tests the javax.microedition Connector for HTTP and socket URLs, run with MidpTestRunner so
 * these classes load inside the Robolectric sandbox. The HTTP test checks a local loopback
 * server's status, header and body through Connector.open, and again through HttpImplement
 * wrapping an okhttp HttpHandler connection. The socket test exchanges one byte with an echo
 * thread.
 */
package javax.microedition.io;

import static org.junit.Assert.*;

import javax.microedition.MidpTestRunner;
import com.android.okhttp.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ConnectorTest {

	@Test
	public void httpRequestGivesStatusHeaderAndBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The body echoes the request line, so the test can check the method and the path with
			// its query.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI()).getBytes("UTF-8");
			exchange.getResponseHeaders().add("X-Save", "7");
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HttpConnection c = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1");
			assertEquals(201, c.getResponseCode());
			assertEquals("7", c.getHeaderField("X-Save"));
			// "GET /x?a=1" is 10 bytes in UTF-8, which is why both the length and the read buffer
			// are 10.
			assertEquals(10, c.getLength());
			byte[] body = new byte[10];
			new DataInputStream(c.openInputStream()).readFully(body);
			assertEquals("GET /x?a=1", new String(body, "UTF-8"));
			c.close();

			// the same request through Android's own HTTP stack, which URL.openConnection gives there
			URL url = new URL(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1", new HttpHandler());
			c = new HttpImplement((HttpURLConnection) url.openConnection());
			assertEquals(201, c.getResponseCode());
			new DataInputStream(c.openInputStream()).readFully(body);
			assertEquals("GET /x?a=1", new String(body, "UTF-8"));
			c.close();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void socketExchangesBytes() throws Exception {
		// Bound to loopback with a backlog of 1, since only one client ever connects.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread echo = new Thread(() -> {
			try (Socket s = server.accept()) {
				// Reads one byte and writes back that value plus one, so the 41 sent comes back as
				// 42.
				s.getOutputStream().write(s.getInputStream().read() + 1);
			} catch (Exception ignored) {
			}
		});
		echo.start();
		SocketConnection c = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		OutputStream out = c.openOutputStream();
		out.write(41);
		out.flush();
		InputStream in = c.openInputStream();
		assertEquals(42, in.read());
		assertEquals("127.0.0.1", c.getAddress());
		assertEquals("127.0.0.1", c.getLocalAddress());
		assertEquals(server.getLocalPort(), c.getPort());
		c.close();
		// The echo thread has already ended its socket, so join returns once it has written its
		// reply.
		echo.join();
		server.close();
	}
}
