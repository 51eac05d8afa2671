/*
 * Holds the device's offline ads as one list of AdvertisementProperties, which the PojoXmlFactory
 * cache mapper reads back under OfflineADs.
 */
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline ads kept on the device.
 */
public class CacheOfflineADs {
   private List offlineADs = new ArrayList();

   public List getOfflineADs() {
      return this.offlineADs;
   }

   public void setOfflineADs(List offlineADs) {
      this.offlineADs = offlineADs;
   }

   public void addOfflineAD(AdvertisementProperties ap) {
      this.offlineADs.add(ap);
   }
}
