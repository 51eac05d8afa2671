/*
 * Callback handed a JSONObject reply through its single onResponse method.
 */
package com.ixtavia.android.ads;

import org.json.JSONObject;

interface AdResponseListener {
	void onResponse(JSONObject jsonObject);
}
