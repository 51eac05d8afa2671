/*
 * Builds its layout in code as a stack of views. A WebView fills the screen, a progress bar and an
 * error notice sit centred over it, and a close button is pinned to the top-right corner.
 * showProgress, closeAd and showError switch between those overlays as the page's state changes.
 * Opening and closing are both reported through the AdManager of whichever AirAD Config has on
 * top, and nothing is reported when it has none.
 */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The in-app ad browser: shows the page at the "adURL" extra full screen, with
 * a progress indicator, an error notice and a close button. Opening and
 * closing are reported for the ad in "adID".
 * 
 */
public final class MultiAD extends Activity implements View.OnClickListener {
    WebView webView;
    ProgressBar progress;
    TextView errorView;
    private String adID;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must come before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        RelativeLayout layout = new RelativeLayout( this );
        webView = new WebView( this );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.setWebViewClient( new MultiAdWebViewClient( this ) );
        layout.addView( webView , new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.MATCH_PARENT ) );

        // One params object is shared by the progress bar and the error notice, so both sit over
        // the middle of the page.
        RelativeLayout.LayoutParams centre = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        centre.addRule( RelativeLayout.CENTER_IN_PARENT );
        progress = new ProgressBar( this );
        layout.addView( progress , centre );
        errorView = new TextView( this );
        errorView.setText( "Network error, the page could not be loaded." );
        errorView.setTextColor( Color.BLACK );
        errorView.setBackgroundColor( Color.WHITE );
        errorView.setGravity( Gravity.CENTER );
        // Hidden until showError shows it.
        errorView.setVisibility( View.GONE );
        layout.addView( errorView , centre );

        // The close button shows the downloaded skin image over a dark square.
        int side = (int) ( 32 * getResources().getDisplayMetrics().density );
        RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(
                side , side );
        corner.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        corner.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        ImageView close = new ImageView( this );
        close.setBackgroundColor( Color.DKGRAY );
        // Without a downloaded image, only the dark square shows.
        close.setImageBitmap( Config.closeImage );
        close.setScaleType( ImageView.ScaleType.FIT_XY );
        close.setOnClickListener( this );
        layout.addView( close , corner );
        setContentView( layout );

        adID = getIntent().getStringExtra( "adID" );
        // No open report is made when Config has no AirAD on top.
        AirAD ad = Config.getInstance().getTopAd();
        if ( ad != null ) {
            ad.manager.reportAdShow( adID );
        }
        webView.loadUrl( getIntent().getStringExtra( "adURL" ) );
    }

    public void onClick( View v ) {
        // finish leads to onDestroy, which sends the closing report.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Looked up again because the top AirAD may have changed since onCreate.
        AirAD ad = Config.getInstance().getTopAd();
        if ( ad != null ) {
            ad.manager.reportAdShowFinished( adID );
            ad.manager.statusHandler.sendEmptyMessage( 4 );
        }
        // Released before super.onDestroy so the page stops with the activity.
        webView.destroy();
        super.onDestroy();
    }

    // Page started: show the progress indicator, input waits for the page.
    protected final void showProgress() {
        errorView.setVisibility( View.GONE );
        progress.setVisibility( View.VISIBLE );
        webView.setEnabled( false );
    }

    // Page finished: take the progress indicator away.
    protected final void closeAd() {
        progress.setVisibility( View.GONE );
    }

    protected final void showError() {
        // The notice replaces the progress bar over the page.
        progress.setVisibility( View.GONE );
        errorView.setVisibility( View.VISIBLE );
    }
}
