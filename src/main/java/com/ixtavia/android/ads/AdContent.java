/*
 * Mutable holder for one ad: its type, bid id, target URL, single and multiple texts, single and
 * multiple banner drawables, and an icon bitmap. Each setter stores the reference it is given, and
 * each getter returns that same reference, so arrays are shared with callers rather than copied.
 * No value is checked, and any field may stay null.
 */
package com.ixtavia.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

final class AdContent {
	private Bitmap icon;
	private Long bidId;
	private String targetUrl;
	private String text;
	private String[] texts;
	private Drawable banner;
	private Drawable[] banners;
	private AdType type;
	
	public AdContent()
	{
	}
	
	public final AdType getType() {
		return type;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public final void setBanner(Drawable banner) {
		this.banner = banner;
	}
	public final void setType(AdType type) {
		this.type = type;
	}
	public final void setBidId(Long bidId) {
		this.bidId = bidId;
	}
	public final void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public final void setTexts(String[] texts) {
		this.texts = texts;
	}

	public final Long getBidId()
	{
		return bidId;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getTargetUrl() {
		return targetUrl;
	}

	public final String getText() {
		return text;
	}

	public final Drawable getBanner()
	{
		return banner;
	}

	public final Bitmap getIcon()
	{
		return icon;
	}

	public final String[] getTexts() {
		return texts;
	}

	public final Drawable[] getBanners() {
		return banners;
	}

	public final void setBanners(Drawable[] banners) {
		this.banners = banners;
	}

	@Override
	public final String toString() {
		// Arrays.toString prints "null" for an unset array instead of throwing, so this works on a
		// partly filled ad.
		return "Ad [banner=" + banner + ", banners=" + Arrays.toString(banners)
				+ ", bidId=" + bidId + ", icon=" + icon + ", targetUrl="
				+ targetUrl + ", text=" + text + ", texts="
				+ Arrays.toString(texts) + ", type=" + type + "]";
	}

}
