package com.bravator.sdk.service;

import android.content.Context;
import android.util.Log;

import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.pojoxml.core.PojoXml;
import com.bravator.sdk.pojoxml.core.PojoXmlFactory;
import com.bravator.sdk.protocol.WQCommunicator;
import com.bravator.sdk.util.FileUtil;

/**
 * The entry an app uses: asks the ad server at the given host and port for ads with a client
 * profile, hands each online ad to the listener and keeps the offline ones in the offline cache,
 * which is loaded on creation and saved on every change.
 */
public class AdsService {
   private static final String TAG = "AdsService";
   static CacheOfflineADs cacheOffline;
   static boolean bNeedSaveCacheADs;
   final PojoXmlFactory pojoXmlFactory = new PojoXmlFactory();
   PojoXml pojoXml;
   AdListener adListener;
   private final Context context;
   private final WQCommunicator communicator;
   private long startTime = System.currentTimeMillis();

   public AdsService(Context context, String host, int port) {
      this.context = context;
      if(cacheOffline == null) {
         cacheOffline = FileUtil.LoadCacheADs(context);
      }
      this.communicator = new WQCommunicator(host, port);
      this.communicator.addObserver(new AdsObserver(this));
   }

   public void setAdListener(AdListener listener) {
      this.adListener = listener;
   }

   /** Asks for count ads; ignored while an earlier request still runs. */
   public void getAds(String clientProfile, int count) {
      this.startTime = System.currentTimeMillis();
      this.communicator.getAd(clientProfile, count);
   }

   void SaveCacheAds() {
      FileUtil.SaveCacheADs(this.context, cacheOffline);
   }

   void showTimes(String msg) {
      Log.d(TAG, msg + (System.currentTimeMillis() - this.startTime) + " ms");
   }

   void showMsg(String msg) {
      Log.d(TAG, msg);
   }
}
