/*
 * Stand-in for the outside ad engine of the banner SDK com.ixtavia.android.ads, for tests on this
 * machine: a small HTTP server on 127.0.0.1 (free port) that answers the SDK's GET ?json={...}
 * requests (actionId 1 report, 2 ad, 3 click) in the format AdEngineClient reads, and serves the banner
 * and logo images. It serves its two ads (a text ad, then a banner ad) in turn.
 */
package ixtavia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.json.JSONObject;

public final class AdServer implements Runnable {
    /** Every engine request received, as the JSON the SDK sent. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** false: no ad to give (replies {}). */
    public volatile boolean fill = true;
    /** false: ads go out as house ads, with no bidId. */
    public volatile boolean bidding = true;
    /** false: replies go out with no Content-Length, the body ending with the connection. */
    public volatile boolean sized = true;

    private final ServerSocket socket;
    private int served;

    public AdServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "ixtavia-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Scheme, host and port, for the SDK's ixtavia.ads.server setting. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (Exception e) {
                // next connection
            }
        }
    }

    private void serve(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine(), host = null;
        // The target runs to the next space of the request line, as an HTTP server reads it.
        String target = line.substring(line.indexOf(' ') + 1, line.indexOf(' ', line.indexOf(' ') + 1));
        for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
            if (h.toLowerCase().startsWith("host:")) host = h.substring(5).trim();
        String base = "http://" + host;
        OutputStream out = client.getOutputStream();
        if (target.endsWith(".png")) {
            boolean logo = target.endsWith("/logo.png");
            reply(out, "image/png", png(logo ? 24 : 320, logo ? 12 : 48, logo ? Color.ORANGE : new Color(0x2060C0)));
        } else if (target.startsWith("/engine/android/") && target.contains("?json=")) {
            JSONObject request = new JSONObject(URLDecoder.decode(target.substring(target.indexOf("?json=") + 6), "UTF-8"));
            requests.add(request);
            reply(out, "application/json", answer(request, base).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private synchronized JSONObject answer(JSONObject request, String base) throws Exception {
        JSONObject reply = new JSONObject();
        switch (request.getInt("actionId")) {
            case 1: // report: the look and refresh interval, and the logo
                return reply.put("textColor", "#FFFFFF").put("backgroundColor", "#202020")
                        .put("refreshInterval", 30).put("logo", base + "/logo.png");
            case 2: // ad request
                if (!fill)
                    return reply;
                int n = ++served;
                if (n % 2 == 1)
                    reply.put("type", 1).put("text", "Ad " + n + " for " + request.optString("model"));
                else
                    reply.put("type", 2).put("image", base + "/banner" + n + ".png");
                if (bidding)
                    reply.put("bidId", 1000 + n);
                return reply.put("targetUrl", base + "/landing/" + n);
            case 3: // click report
                return reply.put("bidId", request.getLong("bidId")).put("status", "ok");
            default:
                return reply;
        }
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private void reply(OutputStream out, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + (sized ? "\r\nContent-Length: " + body.length : "")
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
