/*
 * Holds one ad as a bean for PojoXml: AdID, Type, Action and IsOffline each have a getter and a
 * setter, so each maps to its own XML element.
 */
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the server describes it, with its images. IsOffline "Y" marks an ad kept for offline
 * display.
 */
public class AdvertisementProperties {
   private String adID;
   private String type;
   private Action action;
   private String isOffline;
   private List imageList = new ArrayList();

   public String getAdID() {
      return this.adID;
   }

   public void setAdID(String adID) {
      this.adID = adID;
   }

   public String getType() {
      return this.type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Action getAction() {
      return this.action;
   }

   public void setAction(Action action) {
      this.action = action;
   }

   public String getIsOffline() {
      return this.isOffline;
   }

   public void setIsOffline(String isOffline) {
      this.isOffline = isOffline;
   }

   public List getImageList() {
      return this.imageList;
   }

   public void setImageList(List imageList) {
      this.imageList = imageList;
   }

   /**
    * Images are stored as raw byte arrays, which PojoXml leaves out, so ImageList is written as an
    * empty element and the images never reach the XML.
    */
   public void addImage(byte[] image) {
      this.imageList.add(image);
   }
}
