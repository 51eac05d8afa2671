/*
 * Parses each JSON response into the view through AdView.parseResponse, then posts an AdUpdateTask
 * carrying its boolean result to the view's handler.
 */
package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * 广告响应解析器
 * 
 * 将返回的JSON信息转换为广告Ad
 *
 */
final class AdResponseHandler implements AdResponseListener {
	AdResponseHandler(AdView adView) {
		this.adView = adView;
	}

	public final void onResponse(JSONObject jsonObject) {
		boolean parsed = AdView.parseResponse(adView, jsonObject);
		adView.handler.post(new AdUpdateTask(this, parsed));
	}
	
    final AdView adView;
}
