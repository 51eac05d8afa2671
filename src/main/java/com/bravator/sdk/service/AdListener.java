package com.bravator.sdk.service;

import com.bravator.sdk.model.AdvertisementProperties;

/**
 * Receives each online ad AdsService fetches, on the fetch thread.
 */
public interface AdListener {
   void ADLoaded(AdvertisementProperties ad);
}
