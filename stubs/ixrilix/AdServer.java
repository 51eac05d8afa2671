/*
 * Stand-in for the ixrilix ad server, for tests on this machine only (not the real service).
 * A small HTTP server on 127.0.0.1 at a free port:
 *   /ad          the next queued ad as XML (the form XmlEngine reads), 404 when none is queued;
 *   /img/png, /img/jpg, /img/gif   creatives drawn here: red PNG, blue JPG, a green-then-yellow GIF;
 *                any other /img/ name answers bytes that are no image;
 *   anything else is a tracking request and is counted: own ones (/t?e=<event>,...) under the event
 *                number, third-party ones under their path.
 */
package ixrilix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public final class AdServer {
    private static final String GIF_META = "javax_imageio_gif_image_1.0";
    /** http://127.0.0.1:port */
    public final String base;
    /** when each ad request came, in ms */
    public final List<Long> requestTimes = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Queue<Map<String, String>> ads = new ConcurrentLinkedQueue<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Queues an ad of the type (txt, png, jpg, gif) with fields as name, value pairs; '$' in a value stands for
     * this server's address. The own tracker and, for image types, the creative are filled in unless given.
     */
    public void add(String adType, String... fields) {
        Map<String, String> ad = new LinkedHashMap<>();
        ad.put("adType", adType);
        ad.put("trackBaseUrl", base + "/t?e=");
        if (!adType.equals("txt")) {
            ad.put("imgUrl", base + "/img/" + adType);
        }
        for (int i = 0; i < fields.length; i += 2) {
            ad.put(fields[i], fields[i + 1].replace("$", base));
        }
        ads.add(ad);
    }

    /** tracking requests counted under key: an own event number ("2") or a third-party path ("/thd/imp") */
    public int count(String key) {
        AtomicInteger n = hits.get(key);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body = new byte[0];
        if (path.equals("/ad")) {
            requestTimes.add(System.currentTimeMillis());
            Map<String, String> ad = ads.poll();
            if (ad == null) {
                status = 404;
            } else {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ad>");
                ad.forEach((k, v) -> xml.append('<').append(k).append('>')
                        .append(v.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(k).append('>'));
                body = xml.append("</ad>").toString().getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/img/")) {
            body = creative(path.substring(5));
        } else {
            String query = ex.getRequestURI().getRawQuery();
            String key = path.equals("/t") && query != null ? query.replaceAll("^e=(\\d+).*", "$1") : path;
            hits.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] creative(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (name) {
        case "png":
        case "jpg":
            ImageIO.write(solid(name.equals("png") ? Color.RED : Color.BLUE), name, out);
            break;
        case "gif":
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(ios);
                writer.prepareWriteSequence(null);
                for (Color color : new Color[] { Color.GREEN, Color.YELLOW }) {
                    // each frame with its own graphic control block (0.5 s), as animated GIFs have
                    BufferedImage img = solid(color);
                    IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
                    IIOMetadataNode root = new IIOMetadataNode(GIF_META);
                    IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                    gce.setAttribute("disposalMethod", "none");
                    gce.setAttribute("userInputFlag", "FALSE");
                    gce.setAttribute("transparentColorFlag", "FALSE");
                    gce.setAttribute("delayTime", "50");
                    gce.setAttribute("transparentColorIndex", "0");
                    root.appendChild(gce);
                    meta.mergeTree(GIF_META, root);
                    writer.writeToSequence(new IIOImage(img, null, meta), null);
                }
                writer.endWriteSequence();
            }
            break;
        default:
            out.write("GIF89a, then nothing".getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }

    private static BufferedImage solid(Color color) {
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        return img;
    }
}
