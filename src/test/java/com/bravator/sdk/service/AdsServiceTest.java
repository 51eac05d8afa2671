/*
 * Drives AdsService against a local AdServer on loopback. Each test asks for ads and takes each
 * delivered AdvertisementProperties from a queue that the listener fills. The tests check three
 * things: online ads arrive with decoded images, the offline ad lands in the static cacheOffline
 * and survives a restart through FileUtil storage, and a listener that throws once does not stop
 * the next request.
 */
package com.bravator.sdk.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bravator.AdServer;
import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.util.FileUtil;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsServiceTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final BlockingQueue<AdvertisementProperties> loaded = new LinkedBlockingQueue<>();
   private AdServer server;
   private AdsService service;

   @Before
   public void start() throws Exception {
      // cacheOffline is static and shared by every service, so clearing it keeps one test's cached
      // ads out of the next test and makes the new service load it afresh.
      AdsService.cacheOffline = null;
      server = new AdServer();
      service = new AdsService(context, "127.0.0.1", server.getPort());
      service.setAdListener(loaded::add);
   }

   @After
   public void stop() throws Exception {
      server.close();
   }

   /**
    * Waits up to ten seconds for a delivery and fails the test if none comes.
    */
   private AdvertisementProperties next() throws InterruptedException {
      AdvertisementProperties ap = loaded.poll(10, TimeUnit.SECONDS);
      assertNotNull("no ad delivered", ap);
      return ap;
   }

   /**
    * Decodes the PNG and reads one pixel as an ARGB int; for example 0xFFFF0000 is opaque red.
    */
   private static int colour(byte[] png) {
      Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
      return b.getPixel(8, 8);
   }

   @Test
   public void threeAdsGiveTheOnlineOnesWithImages() throws Exception {
      service.getAds("profile", 3);
      AdvertisementProperties first = next(), second = next();
      assertEquals("A1", first.getAdID());
      assertEquals("url", first.getAction().getActionType());
      assertEquals(0xFFFF0000, colour((byte[]) first.getImageList().get(0)));
      assertEquals("A2", second.getAdID());
      assertEquals(0xFFFFFF00, colour((byte[]) second.getImageList().get(0)));
      // Three ads were asked for but only the two online ones are delivered, so nothing more
      // arrives within 300 ms.
      assertNull(loaded.poll(300, TimeUnit.MILLISECONDS));
   }

   @Test
   public void offlineAdIsCachedSavedReloadedAndDeleted() throws Exception {
      service.getAds("profile", 3);
      next();
      next();
      // The request also leaves the offline ad O1 in the static cache without passing it to the
      // listener.
      AdvertisementProperties cached = (AdvertisementProperties) AdsService.cacheOffline.getOfflineADs().get(0);
      assertEquals("O1", cached.getAdID());

      // a restart reads the cache back from storage, images included
      AdsService.cacheOffline = null;
      // The constructor alone refills cacheOffline from storage; the new service itself is not
      // kept.
      new AdsService(context, "127.0.0.1", server.getPort());
      CacheOfflineADs reloaded = AdsService.cacheOffline;
      assertEquals(1, reloaded.getOfflineADs().size());
      AdvertisementProperties ap = (AdvertisementProperties) reloaded.getOfflineADs().get(0);
      assertEquals("O1", ap.getAdID());
      assertEquals("Y", ap.getIsOffline());
      assertEquals(2, ap.getImageList().size());
      int[] colours = {colour((byte[]) ap.getImageList().get(0)), colour((byte[]) ap.getImageList().get(1))};
      // Sorting makes the check independent of the order in which the two images are loaded.
      Arrays.sort(colours);
      assertArrayEquals(new int[] {0xFF0000FF, 0xFF00FF00}, colours);

      FileUtil.DelOfflineAd("O1", context);
      // No stored file whose name starts with the ad ID may remain after the delete.
      assertFalse(Arrays.toString(context.fileList()), Arrays.stream(context.fileList()).anyMatch(f -> f.startsWith("O1")));
      // The cached ad itself stays listed, only with an empty image list.
      assertTrue(((AdvertisementProperties) FileUtil.LoadCacheADs(context).getOfflineADs().get(0)).getImageList().isEmpty());
   }

   @Test
   public void aFailedRequestLeavesTheServiceReady() throws Exception {
      // The listener throws on the first ad only; the second request must still deliver A1, which
      // shows that the failure left the service usable.
      service.setAdListener(ap -> {
         loaded.add(ap);
         if(loaded.size() == 1) throw new IllegalStateException("listener fault");
      });
      service.getAds("profile", 1);
      service.getAds("profile", 1);
      assertEquals("A1", next().getAdID());
      assertEquals("A1", next().getAdID());
   }
}
