/*
 * Holds process-wide ad settings in a lazily created singleton, plus static fields shared across
 * classes: the four decoded ad images, the movement threshold used by location checks and other
 * flags. It also keeps a stack of AirAD objects, where a push from the same activity class
 * replaces the top. A list of pending parameter maps is drained from the front by pollParams.
 */
package com.mt.airad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared settings, cached images and the stack of active ads.
 * 
 */
final class Config {
    private static Config instance;

    protected final String appId;
    protected final String appKey;
    protected final String channel;
    protected final String adSlot;
    protected final String deviceId;
    protected final String language;
    protected final String region;
    protected List pendingMaps;
    protected boolean enabled;
    protected String baseUrl;
    // In this case, HashMap is being used a Dictionary object.
    protected HashMap params;
    protected String dirName;
    protected final String[] imageNames;
    protected int connectTimeout;
    protected int readTimeout;

    protected static Bitmap closeImage;
    protected static Bitmap bannerBgImage;
    protected static Bitmap bannerFgImage;
    protected static Bitmap adCornerImage;

    private ArrayList adStack;
    /**
     * Minimum change in degrees of longitude or latitude, measured against the stored position,
     * that makes a new location worth sending.
     */
    protected static float threshold = (float) 0.5;
    protected static String lastUrl = null;
    protected static boolean ready = false;
    protected static int timeoutMs = 20000;

    protected static Config getInstance() {
        if ( instance == null ) {
            instance = new Config();
        }
        return instance;
    }

    Config() {
        adStack = new ArrayList();
        appId = "";
        appKey = "";
        channel = "";
        adSlot = "";
        deviceId = "";
        language = "";
        region = "";
        pendingMaps = null;
        enabled = false;
        baseUrl = "";
        params = null;
        dirName = "";
        // These names are the keys of the download map, the file names on storage and the
        // selectors for the static image fields in AdAssetManager.
        imageNames = new String[] {
                "close" , "banner_bg" , "banner_fg" , "ad_conner"
        };
        connectTimeout = 15000;
        readTimeout = 10000;
    }

    // Ad object stack methods
    protected final boolean pushAd( AirAD element ) {
        // If the top ad's activity has the same local class name, that entry is replaced in place
        // and false is returned; otherwise the ad is pushed and true is returned.
        int size = adStack.size();
        if ( size != 0
                && ( (AirAD) adStack.get( size - 1 ) ).activity
                        .getLocalClassName().equals(
                                element.activity.getLocalClassName() ) ) {
            adStack.set( size - 1 , element );
            return false;
        }
        adStack.add( element );
        return true;
    }

    protected final boolean popAd() {
        // Returns true only when an ad remains after removing the top one; an empty stack, or one
        // that becomes empty, gives false.
        if ( adStack.size() == 0 ) {
            return false;
        }
        adStack.remove( adStack.size() - 1 );
        if ( adStack.size() == 0 ) {
            return false;
        }
        return true;
    }

    protected final void clearAds() {
        adStack.clear();
    }

    protected final AirAD getTopAd() {
        if ( adStack.size() == 0 ) {
            return null;
        }
        return (AirAD) adStack.get( adStack.size() - 1 );
    }

    // Parameter map methods.
    protected final void setPendingList( List maps ) {
        pendingMaps = maps;
    }

    protected final HashMap pollParams() {
        // Removes and returns the oldest pending map, or null when none remain. A null list is
        // replaced with an empty one first.
        if ( pendingMaps == null ) {
            pendingMaps = new ArrayList();
        }
        if ( pendingMaps.size() == 0 ) {
            return null;
        }
        return (HashMap) pendingMaps.remove( 0 );
    }
}
