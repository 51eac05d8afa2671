/*
 * Stand-in for the social service's feed publishing (not the real service): an HTTP server on
 * 127.0.0.1 that takes a form POST of a feed, keeps it and answers {"post_id": id}, or
 * {"error_code": 100, "error_msg": ...} when a required field (name, description, url) is missing.
 */
package meltavex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeedServer implements Closeable {
   public static final int MISSING_FIELD = 100;
   private final HttpServer server;
   private final Map<String, Map<String, String>> posts = new ConcurrentHashMap<>();
   private final AtomicInteger lastId = new AtomicInteger(1000);

   public FeedServer() throws IOException {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/feed", this::publish);
      server.start();
   }

   /** The address to give FeedHelper. */
   public String getUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
   }

   /** The fields of a published post, or null. */
   public Map<String, String> post(String id) {
      return posts.get(id);
   }

   private void publish(HttpExchange ex) throws IOException {
      Map<String, String> fields = new HashMap<>();
      String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : form.split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0)
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      String answer = null;
      for (String required : new String[] {"name", "description", "url"})
         if (answer == null && fields.getOrDefault(required, "").isEmpty())
            answer = "{\"error_code\":" + MISSING_FIELD + ",\"error_msg\":\"missing required field: " + required + "\"}";
      if (answer == null) {
         String id = String.valueOf(lastId.incrementAndGet());
         posts.put(id, fields);
         answer = "{\"post_id\":\"" + id + "\"}";
      }
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) {
         out.write(body);
      }
   }

   @Override
   public void close() {
      server.stop(0);
   }
}
