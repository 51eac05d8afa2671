package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Collects the app and device fields sent with the "online" request. Every
 * value is a String; a field the device cannot give is "".
 * 
 */
final class DeviceInfo {
    private final AirAD ad;
    private final Activity activity;
    private final Config config;

    DeviceInfo( AirAD ad ) {
        this.ad = ad;
        this.activity = ad.activity;
        this.config = Config.getInstance();
        readSimState();
    }

    protected static boolean checkPermission( Activity activity ,
            String permission ) {
        return activity.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }

    // Calls and SMS are offered only while the SIM card is ready.
    private TelephonyManager readSimState() {
        TelephonyManager tManager = (TelephonyManager) activity
                .getSystemService( Context.TELEPHONY_SERVICE );
        Config.ready = tManager != null
                && tManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        return tManager;
    }

    protected final HashMap collectInfo() {
        HashMap<String , String> info = new HashMap<String , String>();
        TelephonyManager tManager = readSimState();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        PackageManager pm = activity.getPackageManager();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo( activity.getPackageName() , 0 ).versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
        }
        // Base fields: app, device, SDK version, ad slot, skin version, channel.
        info.put( "AI" , config.appId );
        info.put( "SID" , text( Settings.Secure.getString(
                activity.getContentResolver() , Settings.Secure.ANDROID_ID ) ) );
        info.put( "SV" , "1.2" );
        info.put( "SA" , config.adSlot );
        info.put( "FV" , AdAssetManager.getInstance( ad ).getCachedVersion() );
        info.put( "CA" , config.channel );
        // Device fields, re-sent only when one changed or the server asks.
        info.put( "SH" , Integer.toString( dm.heightPixels ) );
        info.put( "SW" , Integer.toString( dm.widthPixels ) );
        info.put( "AN" , text( activity.getApplicationInfo().loadLabel( pm ) ) );
        info.put( "AV" , text( versionName ) );
        info.put( "D" , text( Build.MODEL ) );
        info.put( "SM" , tManager == null ? "" : text( tManager.getSimOperatorName() ) );
        info.put( "O" , "android" );
        info.put( "SY" , text( Build.VERSION.RELEASE ) );
        info.put( "V" , text( Build.MANUFACTURER ) );
        info.put( "PN" , activity.getPackageName() );
        return info;
    }

    private static String text( Object value ) {
        return value == null ? "" : value.toString();
    }
}
