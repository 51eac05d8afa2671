package com.mt.airad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Drives one AirAD: the "online" handshake, skin images, location, the ad
 * list, preloading and showing each ad, and the reports. Network work runs on
 * its Timer thread; views are touched on the UI thread through its Handlers.
 * 
 */
final class AdManager {
    // How often the next ad is preloaded or shown.
    private static final long POLL_MS = 15000;
    // Ad list refresh when the server names no interval (RL, seconds).
    private static final long RELOAD_MS = 60000;

    protected AirAD adView;
    protected Config config;
    protected AdRequestHelper requester;
    protected WebView preloadView;
    protected Handler statusHandler;
    protected Handler webViewHandler;
    private Handler pageHandler;
    private Activity activity;
    private AdAssetManager assets;
    private LocationHelper locator;
    private PrefsCache prefs;
    private BannerView banner;
    private Timer timer;
    private boolean online = false;
    private long reloadMs = RELOAD_MS;
    // The ad whose page is loading in preloadView.
    private HashMap preloadAd;

    AdManager( AirAD ad ) {
        adView = ad;
        activity = ad.activity;
        config = Config.getInstance();
        config.dirName = "airad/";
        requester = new AdRequestHelper( ad );
        assets = AdAssetManager.getInstance( ad );
        locator = new LocationHelper( ad );
        prefs = PrefsCache.getInstance( activity );
        statusHandler = new BannerHandler( this );
        webViewHandler = new BannerRefreshHandler( this );
        pageHandler = new UiHandler( this );
        banner = new BannerView( activity , ad );
    }

    protected final void start() {
        timer = new Timer();
        timer.schedule( new ReloadTask( this ) , 0 );
        timer.schedule( new PollTask( this ) , POLL_MS , POLL_MS );
    }

    protected final void stop() {
        timer.cancel();
    }

    // Handshake if still needed, then fetch a new ad list; runs again after
    // the reload interval either way.
    protected final void scheduleRefresh() {
        if ( !online ) {
            HashMap status = requester.fetchOnlineStatus( false );
            if ( status.isEmpty() ) {
                statusHandler.sendEmptyMessage( 2 );
                timer.schedule( new ReloadTask( this ) , reloadMs );
                return;
            }
            online = true;
            prefs.putValue( "NU" , status.get( "NU" ) );
            config.baseUrl = "http://" + status.get( "HN" );
            try {
                reloadMs = Long.parseLong( (String) status.get( "RL" ) ) * 1000;
            } catch ( NumberFormatException e ) {
            }
            handleAdImages( status );
        }
        locator.refreshLocation();
        HashMap ads = requester.fetchAdList();
        if ( ads.isEmpty() ) {
            statusHandler.sendEmptyMessage( 2 );
        } else {
            config.baseUrl = "http://" + ads.get( "HN" );
            config.setPendingList( (List) ads.get( "IDL" ) );
            statusHandler.sendEmptyMessage( 1 );
        }
        timer.schedule( new ReloadTask( this ) , reloadMs );
    }

    // Shows the ad whose page has loaded, then starts loading the next one.
    protected final void pollAds() {
        final WebView loaded = preloadView;
        if ( loaded != null && Boolean.TRUE.equals( loaded.getTag() ) ) {
            final HashMap ad = preloadAd;
            preloadView = null;
            activity.runOnUiThread( new Runnable() {
                public void run() {
                    banner.showContent( loaded , ad );
                }
            } );
        }
        if ( preloadView == null ) {
            HashMap next = config.pollParams();
            if ( next != null ) {
                preloadAd = next;
                pageHandler.sendMessage( pageHandler.obtainMessage( 0 , next ) );
            }
        }
    }

    // Called by UiHandler on the UI thread; the page stays hidden until shown.
    protected final WebView createPreloadView() {
        WebView view = new WebView( activity );
        view.getSettings().setJavaScriptEnabled( true );
        view.setVisibility( View.INVISIBLE );
        view.setWebViewClient( new WebPageClient( this , view ) );
        return view;
    }

    protected final BannerView getAdLoader() {
        return banner;
    }

    // A reply that carries skin images (CF: names to paths) and their
    // version (FV) has them downloaded and cached.
    protected final void handleAdImages( HashMap reply ) {
        String images = (String) reply.get( "CF" );
        if ( images != null && images.startsWith( "{" ) ) {
            String version = reply.containsKey( "FV" ) ? (String) reply.get( "FV" ) : "0";
            assets.handleResponse( version , images , config.baseUrl );
        }
    }

    // The skin images are in Config: redraw the banner with them.
    protected final void finishAd() {
        webViewHandler.sendEmptyMessage( 0 );
    }

    protected final void reportBannerShow( String id ) {
        timer.schedule( new RequestTask( this , "bannerShow" , id ) , 0 );
    }

    protected final void reportAdShow( String id ) {
        timer.schedule( new RequestTask( this , "adShow" , id ) , 0 );
    }

    protected final void reportAdShowFinished( String id ) {
        timer.schedule( new RequestTask( this , "adShowFinished" , id ) , 0 );
    }
}
