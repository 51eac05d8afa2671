/*
 * Sends encrypted POST requests to the ad server and downloads banner images. One lazily created
 * instance holds one Apache HttpClient, which is reused across calls and rebuilt when a reload is
 * requested. The API route arrives encrypted and is decrypted with AdCrypto before use. The body
 * is sent encrypted in a form field named data, and a 200 reply is decrypted and parsed as JSON.
 * Failures are logged or caught and surface as a null result or an empty image map.
 */
package com.mt.airad;

import android.graphics.BitmapFactory;
import android.net.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiClient {
	private Config config = null;
	private HttpClient httpClient = null;
	private List postParams = null;
	private HttpResponse lastResponse = null;

	/**
	 * Created on the first getInstance call; later calls return the same instance.
	 */
	private static ApiClient instance = null;

	/**
	 * Initialize ApiClient
	 * 
	 */
	private ApiClient() {
		config = Config.getInstance();
	}

	protected static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * Initialize HttpClient to use in request
	 * 
	 */
	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUserAgent(params,
				"airad-1.2/java/android");
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Download the ad images whose names are listed in the config
	 * 
	 */
	protected final HashMap fetchImages(final HashMap ads) {
		final HashMap images = new HashMap();
		try {
			final String[] imageNames = config.imageNames;
			for (int index = 0; index < imageNames.length; ++index) {
				if (ads.containsKey(imageNames[index])) {
					final URL imageURL = new URL((String) ads.get(imageNames[index]));
					// Calling HTTP image URL
					final HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
					try {
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(10000);
						connection.setDoInput(true);
						connection.connect();

						if (connection.getResponseCode() == 200) {
							final InputStream is = connection.getInputStream();
							images.put(imageNames[index], BitmapFactory.decodeStream(is));
							is.close();
						}
					} finally {
						// Runs even when reading the image throws, so each connection is released.
						connection.disconnect();
					}
				}
			}
		} catch (MalformedURLException me) {
			images.clear();
		} catch (IOException io) {
			images.clear();
		} catch (NullPointerException e) {
			images.clear();
		}
		return images;
	}

	/**
	 * Send HTTP POST
	 * 
	 */
	protected final JSONObject post(boolean reload, int timeout, String apiRoute, String postData) {
		JSONObject json = null;
		try {
            // A reload shuts down the old connection manager, closing its pooled connections, and
            // builds a fresh client; otherwise the client is created once and reused.
            if (reload) {
                // Clear Connection Manager if running
                if (httpClient != null && (httpClient.getConnectionManager() != null)) {
                    httpClient.getConnectionManager().shutdown();
                }
                httpClient = null;
                httpClient = createHttpClient();
            }
            if (httpClient == null) {
                httpClient = createHttpClient();
            }

			final HttpParams params = new BasicHttpParams();
			// The timeout is in milliseconds and applies only to this request, through its own
			// params.
			HttpConnectionParams.setConnectionTimeout(params, timeout);

			if (postData != null) {
				final HttpPost httpPost = new HttpPost(AdCrypto.decrypt(apiRoute));
				postParams = new ArrayList();
				postParams.add(new BasicNameValuePair("data", AdCrypto.encrypt(postData)));
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
				httpPost.setParams(params);
				// Execute HTTP Post Request
				lastResponse = httpClient.execute(httpPost);
				if (lastResponse.getStatusLine().getStatusCode() == 200) {
					final String responseBody = EntityUtils.toString(lastResponse.getEntity());
					if (responseBody != null) {
						json = new JSONObject(AdCrypto.decrypt(responseBody));
					}
				} else if (lastResponse.getEntity() != null) {
					// An unread body keeps its pooled connection from being released.
					lastResponse.getEntity().consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			AdLog.logException(".");
		} catch (IOException e) {
			AdLog.logException("..");
		} catch (JSONException j) {
			AdLog.logException("...");
		} catch (NullPointerException n) {
			AdLog.logException("....");
		} catch (ParseException p) {
			AdLog.logException(".....");
		} catch (IllegalStateException i) {
			AdLog.logException("......");
		} finally {
			// Cleared on every path, so no response object is kept between calls.
			lastResponse = null;
		}
		return json;
	}
}
