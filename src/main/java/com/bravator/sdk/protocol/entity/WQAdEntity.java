package com.bravator.sdk.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad reply: the ad's properties as XML and its images. A reply the server marks as dump holds
 * no ad; an entity no reply reached is neither valid nor dump.
 */
public class WQAdEntity {
   private boolean replied;
   private boolean dump;
   private String adProperty = "";
   private List adImageList = new ArrayList();

   public void setReply(boolean dump, String adProperty, List adImageList) {
      this.replied = true;
      this.dump = dump;
      this.adProperty = adProperty;
      this.adImageList = adImageList;
   }

   public boolean isDump() {
      return this.dump;
   }

   public boolean isValidAd() {
      return this.replied && !this.dump;
   }

   public String getAdProperty() {
      return this.adProperty;
   }

   public List getAdImageList() {
      return this.adImageList;
   }
}
