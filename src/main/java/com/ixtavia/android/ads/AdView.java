package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * 广告视图: the banner an app puts in its layout. It sends the start-up report, requests ads,
 * shows the first banner, flips to later ones and refreshes at the interval the server sets.
 */
public class AdView extends RelativeLayout {
	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		handler = new Handler();
		new Thread(new AdLoader(this)).start();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Starts a request unless one is running; notifyListener reports it as a fresh ad. */
	void requestAd(boolean notifyListener) {
		synchronized (this) {
			if (requesting)
				return;
			requesting = true;
		}
		new Thread(new AdRequestTask(this, notifyListener)).start();
	}

	void setTextColor(int color) {
		textColor = color;
		if (currentBanner != null)
			currentBanner.invalidate();
	}

	/** Seconds between refreshes; 0 turns the refresh off. */
	void setRequestInterval(int seconds) {
		refreshInterval = seconds;
		autoRefresh = seconds > 0;
	}

	boolean hasAd() {
		return currentBanner != null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (refreshTimer != null)
			refreshTimer.cancelled = true;
	}

	/** Reads the report's reply: colours, styles and refresh interval, applied by AdUpdateTask. */
	static boolean parseResponse(AdView adView, JSONObject json) {
		if (json == null)
			return false;
		try {
			adView.pendingTextColor = Color.parseColor(json.getString("textColor"));
			adView.pendingBackgroundColor = Color.parseColor(json.getString("backgroundColor"));
			adView.pendingRefreshInterval = json.getInt("refreshInterval");
			adView.textStyle = json.optInt("textStyle");
			adView.bannerStyle = json.optInt("bannerStyle");
			adView.stylePending = true;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** The view's visibility when the request starts: 0 (VISIBLE) shows the new banner, otherwise it is only kept. */
	static int visibilityOf(AdView adView) {
		return adView.getVisibility();
	}

	static void finishRequest(AdView adView) {
		synchronized (adView) {
			adView.requesting = false;
		}
	}

	static void scheduleRefresh(AdView adView) {
		synchronized (adView) {
			if (adView.refreshTimer != null)
				adView.refreshTimer.cancelled = true;
			adView.refreshTimer = new AdRefreshTimer(adView);
			adView.handler.postDelayed(adView.refreshTimer, adView.refreshInterval * 1000L);
		}
	}

	static void attachBanner(AdView adView, AdBannerView bannerView) {
		adView.currentBanner = bannerView;
	}

	/** First half of the flip: the view turns away, then AdSwapRunnable turns it back with the new banner. */
	static void swapBanner(AdView adView, AdBannerView bannerView) {
		bannerView.setVisibility(View.GONE);
		Rotate3dAnimation animation = new Rotate3dAnimation(0, 90, adView.getWidth() / 2.0f, adView.getHeight() / 2.0f, -0.4f * adView.getWidth(), true);
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AdAnimationListener(adView, bannerView));
		adView.startAnimation(animation);
	}

	final Context context;
	final Handler handler;
	AdListener listener;
	boolean stylePending;
	int textColor = Color.WHITE;
	int pendingTextColor;
	int backgroundColor = Color.BLACK;
	int pendingBackgroundColor;
	int refreshInterval;
	int pendingRefreshInterval;
	boolean reportParsed;
	AdBannerView currentBanner;
	boolean autoRefresh;
	int textStyle;
	int bannerStyle;
	private boolean requesting;
	private AdRefreshTimer refreshTimer;
}
