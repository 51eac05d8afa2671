/*
 * Takes a single location fix for an AdEngineClient. On the first update it stores the location
 * and its arrival time in the owner and calls applyLocation. It then unregisters itself, so no
 * further fixes arrive unless it is registered again. Provider and status callbacks do nothing.
 */
package com.ixtavia.android.ads;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	private final LocationManager locationManager;
	final private AdEngineClient owner;
	
	LocationUpdateListener(AdEngineClient owner, LocationManager locationManager)
	{
		this.owner = owner;
		this.locationManager = locationManager;
	}

	public final void onLocationChanged(Location loc)
	{
		owner.lastLocation = loc;
		// This records wall-clock time at receipt, not the fix's own Location timestamp.
		owner.lastLocationTime = System.currentTimeMillis();
		owner.applyLocation();
        locationManager.removeUpdates(this);
	}
	public final void onProviderDisabled(String provider){}
	public final void onProviderEnabled(String provider){}
	public final void onStatusChanged(String provider, int status, Bundle extras){}
}
