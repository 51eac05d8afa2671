/*
 * Receives ad entities pushed by a WQCommunicator and sorts each valid one by its offline flag.
 * The ad's property XML is parsed into AdvertisementProperties and its images are attached.
 * Offline ads go into the static AdsService.cacheOffline and are saved right away. Other ads go to
 * the service's listener.
 */
package com.bravator.sdk.service;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.WQCommunicator;
import com.bravator.sdk.protocol.entity.WQAdEntity;

import java.util.Observable;
import java.util.Observer;

final class AdsObserver implements Observer {
	
	final AdsService service;
	
	AdsObserver(AdsService service) {
		this.service = service;
	}

	@Override
	public final void update(Observable observable, Object data) {
		service.showTimes("got the ads ");
		if (observable instanceof WQCommunicator) {
			// The cast assumes that a WQCommunicator always passes a WQAdEntity as the data.
			WQAdEntity entity = (WQAdEntity) data;
			if (entity.isValidAd()
					&& entity.getAdProperty().length() > 0) {
				// A new parser replaces service.pojoXml on every update, so the service field
				// always holds the parser of the latest ad.
				service.pojoXml = service.pojoXmlFactory.CreateAdvertisementProperties();
				AdvertisementProperties ap = (AdvertisementProperties) service.pojoXml
						.getPojo(entity.getAdProperty(), AdvertisementProperties.class);
				ap.setImageList(entity.getAdImageList());

				service.showMsg("AdID:" + ap.getAdID() + " Type:"
						+ ap.getType() + "  ActionType:"
						+ ap.getAction().getActionType() + "  offline:"
						+ ap.getIsOffline() + "  ImageList count:"
						+ entity.getAdImageList().size());
				if (ap.getIsOffline().equals("Y")) { // offline
					// The shared cache is created on the first offline ad.
					if (AdsService.cacheOffline == null) {
						AdsService.cacheOffline = new CacheOfflineADs();
					}
					AdsService.cacheOffline.addOfflineAD(ap);
					// The cache is written straight away, and the flag still tells the service
					// that a save is wanted.
					service.SaveCacheAds();
					service.bNeedSaveCacheADs = true;
				} else {
					if (service.adListener != null) {
						service.adListener.ADLoaded(ap);
					}
				}
			}
		}

	}

}
