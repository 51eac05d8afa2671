package com.bravator.sdk.pojoxml.core;

import com.bravator.sdk.model.AdvertisementProperties;

/**
 * Mappers between the model classes and XML.
 */
public class PojoXmlFactory {
   public PojoXml createPojoXml() {
      return new PojoXml();
   }

   /** Reads the offline cache: its OfflineADs list holds AdvertisementProperties. */
   public PojoXml CreateCacheOfflineAds() {
      PojoXml pojoXml = new PojoXml();
      pojoXml.addCollectionClass("OfflineADs", AdvertisementProperties.class);
      return pojoXml;
   }

   public PojoXml CreateAdvertisementProperties() {
      return new PojoXml();
   }
}
