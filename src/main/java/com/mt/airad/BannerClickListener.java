/*
 * Handles a tap on the banner's click image. When the banner holds ad data, it reports the click
 * as message 3 to the status handler and sends a null-payload message to the web view handler. It
 * then reads the action code AA and a JSON object in AU holding ADDR, SUB and BODY, and starts the
 * matching activity or intent. Most actions also report the ad as shown. adData is cleared
 * afterwards, so a repeated tap does nothing until new content arrives.
 */
package com.mt.airad;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import org.json.JSONObject;

final class BannerClickListener implements View.OnClickListener {
	final BannerView banner;

    BannerClickListener(BannerView banner) {
	    this.banner = banner;
    }

	@Override
	public final void onClick(View v) {
		if (banner.adData != null) {
			Message message = new Message();
			// Banner clicked
			message.what = 3;
            banner.adView.manager.statusHandler.sendMessage(message);
			// Post an empty message to the web view handler
			Message webMsg = new Message();
            webMsg.obj = null;
            banner.adView.manager.webViewHandler.sendMessage(webMsg);	

			String adAction = (String) banner.adData.get("AA");
			if (adAction != null) {
				final String adURL = (String) banner.adData.get("AU");
				if (adURL != null) {
					String httpURL;
					String subject;
					String body;
					try {
						// getString throws when a key is missing, so all three keys must be
						// present; an early return here leaves adData set.
						final JSONObject jsonObject = new JSONObject(adURL);
						httpURL = jsonObject.getString("ADDR");
						subject = jsonObject.getString("SUB");
						body = jsonObject.getString("BODY");
					} catch (Exception e) {
						return;
					}

					// Opens MultiAD with config.baseUrl prefixed to ADDR, plus the ad ID; this
					// branch does not call reportAdShow.
					if (adAction.equals("0")) {
						if (httpURL != null) {
							Intent i = new Intent();
							i.setClass(banner.activity, MultiAD.class);
							i.putExtra("adURL", (banner.config.baseUrl + httpURL));
							i.putExtra("adID", (String) banner.adData.get("ID"));
							banner.activity.startActivity(i);
						}
					} else if (adAction.equals("1")) {
						// Call
						if (httpURL != null && Config.ready) {
							final Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + httpURL));
							banner.activity.startActivity(callIntent);
							banner.adView.manager.reportAdShow((String) banner.adData.get("ID"));
						} else {
							AdLog.logException(":SIM Card is not available ");
						}
					} else if (adAction.equals("2") && Config.ready) {
						// SMS
						if (httpURL != null && body != null) {
							final Intent smsIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("smsto:" + httpURL));
							smsIntent.putExtra("sms_body", body);
							banner.activity.startActivity(smsIntent);
							banner.adView.manager.reportAdShow((String) banner.adData.get("ID"));
						} else {
							AdLog.logException(":SIM Card is not available");
						}
					} else if (adAction.equals("3")) {
						String mailUri = null;
						if (httpURL != null && body != null && subject != null) {
							// Subject and body are percent-encoded, so a subject of "Hi there"
							// becomes "Hi%20there".
							mailUri = "mailto:" + httpURL + "?subject="
									+ Uri.encode(subject) + "&body=" + Uri.encode(body);
							Intent emailIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(mailUri));
							banner.activity.startActivity(emailIntent);
							banner.adView.manager.reportAdShow((String) banner.adData.get("ID"));
						} else {
							AdLog.logException("");
						}
					} else if (adAction.equals("4")) {
						// Direct Browser
						if (httpURL != null) {
							// Only this branch catches a failure from startActivity, such as no
							// app being able to open the URI.
							try {
								final Intent allWebIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(httpURL));
								banner.activity.startActivity(allWebIntent);
								banner.adView.manager.reportAdShow((String) banner.adData.get("ID"));
							} catch (Exception e) {
                  		    	AdLog.logException("");
                            }
						}
					} else if (adAction.equals("5")) {
						// Market Browser
						if (httpURL != null) {
							final Intent marketWebIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(httpURL));
							banner.activity.startActivity(marketWebIntent);
							banner.adView.manager.reportAdShow((String) banner.adData.get("ID"));
						} else {
							AdLog.logException("");
						}
					}
					// Runs after the dispatch, including for an action code that has no branch.
					banner.adData = null;
				}
			}
		}
	}
}
