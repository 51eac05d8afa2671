package com.ixtavia.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class AdEngineClient {

	private int actionId;
	private long bidId;
	private double latitude;
	private double longitude;
	private String deviceId;
	private String androidId;
	private String version;
	private String model;
	private String osVersion;
	private String publisherKey;
	private String jsonRequest;
	Context context;
	private String serverUrl = "http://www.adnetwork.example/engine/android/androidSDKTest.do";
	Location lastLocation;
	long lastLocationTime;

	private AdResponseListener listener;

	AdEngineClient(Context context) {
		this.context = context;
		publisherKey = AdManager.getPublisherKey(context);
		if (publisherKey != null && !AdManager.isTest() && AdManager.getAndroidId(context) != null && !AdManager.getAndroidId(context).equals("emulator")) {
			serverUrl = "http://www.adnetwork.example/engine/android/connect.do";
		}
		// The system property ixtavia.ads.server (scheme, host and port) points the client at another server.
		serverUrl = serverUrl.replace("http://www.adnetwork.example", System.getProperty("ixtavia.ads.server", "http://www.adnetwork.example"));
	}

	private Bitmap loadAssetBitmap(String assetName)
	{
		try {
			InputStream is = context.getAssets().open(assetName);
			final Bitmap icon = BitmapFactory.decodeStream(is);
			is.close();
			return icon;
		} catch (Exception e) {
		}
		return null;
	}
	
	private Bitmap downloadBitmap(String imageUrl, CacheFolder folderName) {
		int fileSize = 0;
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		Bitmap bitmap = null;
        if (folderName != null) {
        	bitmap = AdFileCache.loadBitmap(context, fileName, folderName);
        	if (bitmap != null) {
        		return bitmap;
        	}
        }
    	URL url = null;
    	HttpURLConnection httpUrlConnection = null;
		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e1) {
		}

		InputStream is = null;
		try {

			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setConnectTimeout(6000);
			httpUrlConnection.setReadTimeout(6000);
			httpUrlConnection.setDoInput(true);

			httpUrlConnection.connect();

			is = httpUrlConnection.getInputStream();
			fileSize = httpUrlConnection.getContentLength();

            if (fileSize != 0) {
            	// with no Content-Length (-1, e.g. a chunked answer) the body runs to the end of the stream
            	int remaining = fileSize == -1 ? Integer.MAX_VALUE : fileSize;
            	int bytesRead = 0;
            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
            	byte[] tmp = new byte[512];

            	while (remaining > 0 && (bytesRead = is.read(tmp, 0, Math.min(tmp.length, remaining))) > 0) {
            		bos.write(tmp, 0, bytesRead);
            		remaining -= bytesRead;
            	}
            	byte[] buffer = bos.toByteArray();
        		
            	if (folderName != null) {
            		new Thread(new CacheWriteTask(this, fileName, folderName, buffer)).start();
            	}

            	bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
		} catch (IOException exception) {
		} finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();                
            }
        }
		return bitmap;
	}

	private Drawable downloadDrawable(String imageUrl, CacheFolder folderName) {
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		Drawable drawable = null;
        if (folderName != null) {
        	drawable = AdFileCache.loadDrawable(context, fileName, folderName);
        	if (drawable != null) {
        		return drawable;
        	}
        }
    	URL url = null;
    	HttpURLConnection httpUrlConnection = null;
		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e1) {
		}

		try {

			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setConnectTimeout(6000);
			httpUrlConnection.setReadTimeout(6000);
			httpUrlConnection.setDoInput(true);

			httpUrlConnection.connect();

			InputStream is = httpUrlConnection.getInputStream();
			byte[] buffer = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tmp = new byte[1024];

				while (true) {
					int len = is.read(tmp);

					if (len == -1) {
						break;
					}
					bos.write(tmp, 0, len);
				}

				is.close();
				bos.flush();
				bos.close();
				buffer = bos.toByteArray();
			} catch (Exception ex) {
			}
			if (folderName != null) {
				new Thread(new CacheWriteTask(this, fileName, folderName, buffer)).start();
			}
			
			drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
		} catch (final Exception exception) {
		} finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();                
            }
        }
		return drawable;
	}

	private JSONObject requestJsonOverHttpClient()
	{
		JSONObject ret = null;
		if (jsonRequest != null) {
			String url = serverUrl + "?json={" + jsonRequest + "}";
			HttpGet request = new HttpGet();
			try
			{
				URL srvURL = new URL(url);
				HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
				request.setURI(new URI(srvURL.getProtocol(), null, srvURL.getHost(), srvURL.getPort(), srvURL.getPath(), srvURL.getQuery(), null));
				HttpResponse response = httpClient.execute(request);
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						if (entity.getContentLength() != 0) {
							String returned = EntityUtils.toString(entity, HTTP.UTF_8);
							ret = new JSONObject(new JSONTokener(returned));
						}
					}
				}
			} catch (Exception e)
			{
			} finally {
		        request.abort();
		    }
		}
		return ret;
	}

	private JSONObject requestJsonOverUrlConnection()
	{
		JSONObject ret = null;
		if (jsonRequest != null) {
			HttpURLConnection con = null;
			BufferedReader reader = null;
			try {
				String url = serverUrl + "?json=" + URLEncoder.encode("{" + jsonRequest + "}", "UTF-8");
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(6000);
				con.setReadTimeout(6000);
				con.connect();
				StringBuilder builder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				ret = new JSONObject(new JSONTokener(builder.toString()));
			} catch (Exception e)
			{
			} finally {
		        if (reader != null) {
		        	try {
						reader.close();
					} catch (Exception e) {
					}
		        }
		        if (con != null) {
		        	con.disconnect();
		        }
		    }
		}
		return ret;
	}

	private boolean buildRequestJson()
	{
		if (publisherKey == null || publisherKey.equals("")) {
			jsonRequest = null;
			return false;
		}
		StringBuffer jsonBuffer = new StringBuffer();
		String comma = ",";
		String end = "";
		jsonBuffer
			.append("\"key\":\"" + publisherKey + "\"" + comma)
			.append("\"actionId\":" + actionId + comma)
			.append("\"bidId\":" + bidId + comma)
			.append("\"latitude\":" + latitude + comma)
			.append("\"longitude\":" + longitude + comma)
			.append("\"deviceId\":" + (deviceId == null ? null + comma : "\"" + deviceId + "\"" + comma))
			.append("\"androidId\":" + (androidId == null ? null + comma : "\"" + androidId + "\"" + comma))
			.append("\"version\":\"" + version + "\"" + comma)
			.append("\"model\":" + JSONObject.quote(model) + comma)
			.append("\"osVersion\":\"" + osVersion + "\"" + end)
			;
		jsonRequest = jsonBuffer.toString();
		return true;
	}

	final void applyLocation() {
		if (lastLocation != null) {
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
		}
	}

	protected final JSONObject sendClickReport(AdContent ad) {
		// Get server response.
		actionId = 3;
		bidId = ad.getBidId() == null ? 0 : ad.getBidId();
		deviceId = AdManager.getDeviceId(context);
		androidId = AdManager.getAndroidId(context);
		version = "A2.0.2";
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		boolean hasKey = buildRequestJson();
		JSONObject json = null;
		if (hasKey) {
			json = requestJsonOverHttpClient();
		}
		return json;
	}

	protected final void sendActionReport() {
		actionId = 1;
		deviceId = AdManager.getDeviceId(context);
		androidId = AdManager.getAndroidId(context);
		version = "A2.0.2";
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		boolean hasKey = buildRequestJson();
		JSONObject json = null;
		if (hasKey) {
			json = requestJsonOverUrlConnection();
		}
		if (listener != null) {
			listener.onResponse(json);
		}
		if (json == null || json.isNull("logo")) {
			return;
		}
		try {
			Bitmap bitmap = downloadBitmap(json.getString("logo"), CacheFolder.Icon);
			if (bitmap == null) {
				bitmap = loadAssetBitmap("logo.png");
			}
			AdResources.logo = bitmap;
		} catch (Exception e) {
		}
	}

	public final void setListener(AdResponseListener listener) {
		this.listener = listener;
	}

	protected final AdContent loadAd() {
		if (context != null && (lastLocation == null || System.currentTimeMillis() > lastLocationTime + 900000L)) {
			synchronized (this) {
				lastLocationTime = System.currentTimeMillis();

				String provider = null;
				LocationManager locMgr = null;
				boolean hasPermission = false;

				if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					hasPermission = true;
					if (locMgr != null) {
		                Criteria criteria = new Criteria();
		                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		                criteria.setCostAllowed(false);
		                provider = locMgr.getBestProvider(criteria, true);
					}
				}

	            if (provider == null) {
	            	if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
	            		locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	            		hasPermission = true;
	            		if (locMgr != null) {
			                Criteria criteria = new Criteria();
			                criteria.setAccuracy(Criteria.ACCURACY_FINE);
			                criteria.setCostAllowed(false);
			                provider = locMgr.getBestProvider(criteria, true);
	            		}
	            	}
	            }

	            if (!hasPermission) {
	                Log.d("AdNetworkSDK", "Cannot access user's location.  Permissions are not set.");
	            } else if (provider == null) {
	                Log.d("AdNetworkSDK", "No location providers are available.  Ads will not be geotargeted.");
	            } else {
	            	locMgr.requestLocationUpdates(provider, 0, 0, new LocationUpdateListener(this, locMgr), context.getMainLooper() );
	            	if (lastLocation == null) {
	            		try {
	            			lastLocation = locMgr.getLastKnownLocation(provider);
	            			applyLocation();
	            		} catch(Exception e) {

	            		}
	            	}
	            }
			}
		}

		// Get server response.
		actionId = 2;
		deviceId = AdManager.getDeviceId(context);
		androidId = AdManager.getAndroidId(context);
		version = "A2.0.2";
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		boolean hasKey = buildRequestJson();
		JSONObject json = null;
		if (hasKey) {
			json = requestJsonOverUrlConnection();
		}
		AdContent result = null;

		if (json != null) {
			result = new AdContent();
			try {
				if (!json.isNull("type")) {
					int type = json.getInt("type");
					if (type == 1) {
						result.setType(AdType.Text);
						if (!json.isNull("text")) {
							result.setText(json.getString("text"));
							if (!json.isNull("texts")) {
								try {
									JSONArray texts = json.getJSONArray("texts");
									int textCount = texts.length();
									if (textCount > 0) {
										String[] textArray = new String[textCount];
										for (int i = 0; i < textCount; i++) {
											try {
												textArray[i] = texts.getString(i);
											} catch(Exception e) {
											}
										}
										result.setTexts(textArray);
									}
								} catch(Exception e) {
								}
							}

							if (!json.isNull("icon")) {
								result.setIcon(downloadBitmap(json.getString("icon"), CacheFolder.Icon));
							}
						}
					} else if (type == 2) {
						result.setType(AdType.Banner);
						if (!json.isNull("image")) {
							result.setBanner(downloadDrawable(json.getString("image"), CacheFolder.Banner));

							if (!json.isNull("images")) {
								try {
									JSONArray banners = json.getJSONArray("images");
									int bannerCount = banners.length();
									if (bannerCount > 0) {
										Drawable[] bannerArray = new Drawable[bannerCount];
										for (int i = 0; i < bannerCount; i++) {
											try {
												 bannerArray[i] = downloadDrawable(banners.getString(i), CacheFolder.Banner);
											} catch(Exception e) {
											}
										}
										result.setBanners(bannerArray);
									}
								} catch(Exception e) {
								}
							}
						}
					} else {
						result.setType(AdType.Unknow);
						Log.d("AdNetworkSDK", "Ads type is not correct.");
					}
				} else {
					result.setType(AdType.None);
					Log.d("AdNetworkSDK", "Ads type is not correct.");
				}

				if (result.getType() != AdType.None && result.getType() != AdType.Unknow) {
					if (!json.isNull("bidId")) {
						result.setBidId(json.getLong("bidId"));
					}
					if (!json.isNull("targetUrl")) {
						result.setTargetUrl(json.getString("targetUrl"));
					}
				}
			} catch (Exception e) {
				// a reply that cannot be read whole gives no ad
				result.setType(AdType.None);
			}
		}
		return result;
	}
}
