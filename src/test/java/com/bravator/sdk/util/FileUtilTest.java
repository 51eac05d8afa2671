/*
 * Checks FileUtil storage under Robolectric. The offline config round-trips its ID array, and
 * cached ads are saved with their images and loaded back. Deleting one ad's images must remove
 * only that ad's files, even when another ad's ID starts with the same characters, both on
 * internal storage and on mounted external storage under a bravator directory.
 */
package com.bravator.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.model.OfflineADs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
   private final Context context = RuntimeEnvironment.getApplication();

   @Test
   public void offlineConfigIsSavedAndLoaded() {
      OfflineADs cc = new OfflineADs();
      cc.setAD(new String[] {"O1", "O2"});
      FileUtil.SaveOfflineConfig(context, cc);
      assertArrayEquals(new String[] {"O1", "O2"}, FileUtil.LoadOfflineConfig(context).getAD());
   }

   /**
    * Builds an offline ad with each given string's bytes as one image.
    */
   private static AdvertisementProperties ad(String id, String... images) {
      AdvertisementProperties ap = new AdvertisementProperties();
      ap.setAdID(id);
      ap.setIsOffline("Y");
      for(String image : images) ap.addImage(image.getBytes());
      return ap;
   }

   /**
    * Saves the given ads as a new cache, replacing whatever was stored.
    */
   private static void save(Context context, AdvertisementProperties... ads) {
      CacheOfflineADs cache = new CacheOfflineADs();
      for(AdvertisementProperties ap : ads) cache.addOfflineAD(ap);
      FileUtil.SaveCacheADs(context, cache);
   }

   // the images each cached ad has after a load, sorted
   private List<List<String>> loadedImages() {
      List<List<String>> all = new ArrayList<>();
      for(Object ap : FileUtil.LoadCacheADs(context).getOfflineADs()) {
         List<String> images = new ArrayList<>();
         for(Object image : ((AdvertisementProperties) ap).getImageList()) images.add(new String((byte[]) image));
         // Sorting makes the comparison independent of the order in which the images are read
         // back.
         Collections.sort(images);
         all.add(images);
      }
      return all;
   }

   @Test
   public void offlineAdsWhoseIdsShareAPrefixKeepTheirOwnImages() {
      // "A1" is a prefix of "A11", so a delete that matched file names by prefix alone would also
      // take A11's images.
      save(context, ad("A1", "a"), ad("A11", "b", "c"));
      assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b", "c")), loadedImages());
      FileUtil.DelOfflineAd("A1", context);
      // A1 stays in the cache with no images, while A11 keeps both of its images.
      assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("b", "c")), loadedImages());
   }

   @Test
   public void offlineAdOnExternalStorageIsDeleted() {
      // With external storage mounted, the files go under its bravator directory, as the listing
      // at the end shows.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      File dir = new File(Environment.getExternalStorageDirectory(), "bravator");
      assertFalse(dir.exists());
      // A delete before anything has been saved must not fail, even though the directory does not
      // exist yet.
      FileUtil.DelOfflineAd("E1", context); // nothing cached yet
      save(context, ad("E1", "d", "e"), ad("E2", "f"));
      assertEquals(Arrays.asList(Arrays.asList("d", "e"), Arrays.asList("f")), loadedImages());
      FileUtil.DelOfflineAd("E1", context);
      String[] left = dir.list();
      Arrays.sort(left);
      // What is left is E2's single image file and the ads.wq cache; both of E1's image files are
      // gone.
      assertArrayEquals(new String[] {"E2_0.cache", "ads.wq"}, left);
   }
}
