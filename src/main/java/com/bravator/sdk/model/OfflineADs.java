package com.bravator.sdk.model;

/**
 * The offline config: the ids of the offline ads to show.
 */
public class OfflineADs {
   private String[] ad = new String[0];

   public String[] getAD() {
      return this.ad;
   }

   public void setAD(String[] ad) {
      this.ad = ad;
   }
}
