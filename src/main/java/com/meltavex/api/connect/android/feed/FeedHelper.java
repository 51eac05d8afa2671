package com.meltavex.api.connect.android.feed;

import android.os.Bundle;

import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenException;
import com.meltavex.api.connect.android.view.RenrenWidgetListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Publishes feeds to the social service at the URL it is given: a form POST of the request's
 * fields, answered by JSON with the post_id, or with error_code and error_msg.
 */
public class FeedHelper {
   private final String serviceUrl;

   public FeedHelper(String serviceUrl) {
      this.serviceUrl = serviceUrl;
   }

   /** Publishes the feed; a network fault throws IOException, an error answer RenrenException. */
   public FeedPublishResponseBean publish(FeedPublishRequestParam param) throws RenrenException, IOException {
      StringBuilder form = new StringBuilder();
      Bundle params = param.getParams();
      for(String key : params.keySet()) {
         form.append(form.length() == 0 ? "" : "&").append(key).append('=')
               .append(URLEncoder.encode(params.getString(key), "UTF-8"));
      }
      HttpURLConnection connection = (HttpURLConnection) new URL(this.serviceUrl).openConnection();
      try {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         OutputStream out = connection.getOutputStream();
         out.write(form.toString().getBytes("UTF-8"));
         out.close();
         InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         for(int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
         }
         String response = body.toString("UTF-8");
         JSONObject json = new JSONObject(response);
         if(json.has("error_code")) {
            throw new RenrenException(json.getInt("error_code"), json.optString("error_msg"), response);
         }
         return new FeedPublishResponseBean(json.getString("post_id"));
      } catch (JSONException e) {
         throw new IOException("bad answer from the service", e);
      } finally {
         connection.disconnect();
      }
   }

   /** Publishes on a new thread and reports the outcome to the listener. */
   public void asyncPublish(FeedPublishRequestParam param, AbstractRequestListener<FeedPublishResponseBean> listener) {
      new Thread(new FeedPublishTask(this, param, listener)).start();
   }

   /** The listener the publish dialog reports its result Bundle to. */
   public RenrenWidgetListener getFeedDialogListener(AbstractRequestListener<FeedPublishResponseBean> listener) {
      return new FeedDialogListener(this, listener);
   }
}
