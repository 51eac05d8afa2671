package com.ixtavia.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 广告管理: the publisher key and test mode from the app's manifest meta-data, and the device ids.
 */
final class AdManager {
	private AdManager(){}

	private static boolean testMode;

	static String getPublisherKey(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData == null)
				return null;
			testMode = metaData.getBoolean("ADNETWORK_TEST_MODE");
			return metaData.getString("ADNETWORK_PUBLISHER_KEY");
		} catch (Exception e) {
			return null;
		}
	}

	static boolean isTest() {
		return testMode;
	}

	/** "emulator" on an emulator or where the device has no Android id. */
	static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (androidId == null || "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT)) ? "emulator" : androidId;
	}

	static String getDeviceId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
