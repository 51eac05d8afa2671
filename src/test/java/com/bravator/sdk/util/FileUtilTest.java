package com.bravator.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.bravator.sdk.model.OfflineADs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
   @Test
   public void offlineConfigIsSavedAndLoaded() {
      Context context = RuntimeEnvironment.getApplication();
      OfflineADs cc = new OfflineADs();
      cc.setAD(new String[] {"O1", "O2"});
      FileUtil.SaveOfflineConfig(context, cc);
      assertArrayEquals(new String[] {"O1", "O2"}, FileUtil.LoadOfflineConfig(context).getAD());
   }
}
