/*
 * Stand-in for the ad server that com.bravator.sdk talks to (not the real service): a small
 * socket server on 127.0.0.1 that speaks the same framing (delimiter 0x7E around fixed-size parts,
 * big-endian shorts, CRC32 little endian) and answers get-ad and get-next-ad with the ads of its own
 * small list, online and offline ones, each with solid-colour PNG images.
 */
package bravator;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class AdServer implements Closeable {
   static final int D = 0x7E, GET_AD = 0x01, GET_NEXT_AD = 0x02, AD_REPLY = 0x81;
   /** Its ads, served in this order: id, offline flag, then one colour per image. */
   static final Object[][] ADS = {
      {"A1", "N", Color.RED},
      {"O1", "Y", Color.GREEN, Color.BLUE},
      {"A2", "N", Color.YELLOW},
   };
   private final ServerSocket server;

   public AdServer() throws IOException {
      this(0);
   }

   public AdServer(int port) throws IOException {
      server = new ServerSocket();
      server.setReuseAddress(true);
      server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
      Thread t = new Thread(this::accept, "AdServer");
      t.setDaemon(true);
      t.start();
   }

   public int getPort() {
      return server.getLocalPort();
   }

   @Override
   public void close() throws IOException {
      server.close();
   }

   private void accept() {
      try {
         while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> serve(s), "AdServer-conn");
            t.setDaemon(true);
            t.start();
         }
      } catch (IOException closed) {
      }
   }

   private void serve(Socket s) {
      try (Socket socket = s) {
         DataInputStream in = new DataInputStream(socket.getInputStream());
         OutputStream out = socket.getOutputStream();
         int next = 0;
         while (true) {
            // D code D conversation(2) D profile(64) D crc(4) D
            byte[] f = new byte[76];
            in.readFully(f);
            int[] delims = {0, 2, 5, 70, 75};
            for (int d : delims)
               if ((f[d] & 0xFF) != D) return;
            if (crc(f, 0, 70) != ((f[71] & 0xFF) | (f[72] & 0xFF) << 8 | (f[73] & 0xFF) << 16 | (long) (f[74] & 0xFF) << 24))
               return;
            int code = f[1] & 0xFF;
            if (code == GET_AD) next = 0;
            else if (code != GET_NEXT_AD) return;
            out.write(reply(f[3], f[4], ADS[next++ % ADS.length]));
            out.flush();
         }
      } catch (IOException closed) {
      }
   }

   /** D code D conversation(2) D dump(1) D xml length(2) D images(1) D lengths(4x2) D body crc(4) D crc(4) D, then the body. */
   private static byte[] reply(byte conv0, byte conv1, Object[] ad) throws IOException {
      byte[] xml = ("<AdvertisementProperties><AdID>" + ad[0] + "</AdID><Type>banner</Type>"
            + "<Action><ActionType>url</ActionType></Action><IsOffline>" + ad[1]
            + "</IsOffline></AdvertisementProperties>").getBytes("UTF-8");
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      body.write(xml);
      byte[] lengths = new byte[8];
      for (int i = 2; i < ad.length; i++) {
         byte[] png = png((Color) ad[i]);
         lengths[2 * (i - 2)] = (byte) (png.length >> 8);
         lengths[2 * (i - 2) + 1] = (byte) png.length;
         body.write(png);
      }
      byte[] b = body.toByteArray();
      ByteArrayOutputStream f = new ByteArrayOutputStream();
      byte[][] parts = {{(byte) AD_REPLY}, {conv0, conv1}, {0}, {(byte) (xml.length >> 8), (byte) xml.length},
            {(byte) (ad.length - 2)}, lengths, le(crc(b, 0, b.length))};
      for (byte[] p : parts) {
         f.write(D);
         f.write(p);
      }
      byte[] head = f.toByteArray();
      f.write(D);
      f.write(le(crc(head, 0, head.length)));
      f.write(D);
      f.write(b);
      return f.toByteArray();
   }

   private static long crc(byte[] b, int off, int len) {
      CRC32 c = new CRC32();
      c.update(b, off, len);
      return c.getValue();
   }

   private static byte[] le(long v) {
      return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
   }

   static byte[] png(Color colour) throws IOException {
      BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < 16; y++)
         for (int x = 0; x < 16; x++)
            img.setRGB(x, y, colour.getRGB());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
   }
}
