package com.ixtavia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

/**
 * 广告条: draws a text ad (icon, text, logo) or a banner image, turning through the ad's further
 * texts or images once shown. A click opens the target URL and sends the click report.
 */
final class AdBannerView extends View implements View.OnClickListener, Runnable {
	AdBannerView(Context context, AdContent ad, int style) {
		super(context);
		this.ad = ad;
		paint.setAntiAlias(true);
		paint.setTextSize(16);
		paint.setTypeface(Typeface.defaultFromStyle(style));
		setOnClickListener(this);
	}

	void show() {
		setVisibility(View.VISIBLE);
		onShown();
	}

	/** Starts turning through the frames when the ad has more than one. */
	void onShown() {
		removeCallbacks(this);
		if (frameCount() > 1)
			postDelayed(this, 4000);
	}

	public final void run() {
		frame = (frame + 1) % frameCount();
		invalidate();
		postDelayed(this, 4000);
	}

	private int frameCount() {
		Object[] more = ad.getType() == AdType.Text ? ad.getTexts() : ad.getBanners();
		return 1 + (more == null ? 0 : more.length);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		if (ad.getType() == AdType.Banner) {
			Drawable banner = frame == 0 ? ad.getBanner() : ad.getBanners()[frame - 1];
			if (banner != null) {
				banner.setBounds(0, 0, width, height);
				banner.draw(canvas);
			}
			return;
		}
		int x = 4;
		Bitmap icon = ad.getIcon();
		if (icon != null) {
			canvas.drawBitmap(icon, null, new Rect(x, 4, x + height - 8, height - 4), null);
			x += height - 4;
		}
		String text = frame == 0 ? ad.getText() : ad.getTexts()[frame - 1];
		paint.setColor(((AdView) getParent()).textColor);
		if (text != null)
			canvas.drawText(text, x, (height + paint.getTextSize()) / 2 - 2, paint);
		Bitmap logo = AdResources.logo;
		if (logo != null)
			canvas.drawBitmap(logo, width - logo.getWidth() - 2, height - logo.getHeight() - 2, null);
	}

	public final void onClick(View view) {
		if (ad.getTargetUrl() != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getTargetUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
		new Thread(new Runnable() {
			public void run() {
				new AdEngineClient(getContext()).sendClickReport(ad);
			}
		}).start();
	}

	final AdContent ad;
	private final Paint paint = new Paint();
	private int frame;
}
