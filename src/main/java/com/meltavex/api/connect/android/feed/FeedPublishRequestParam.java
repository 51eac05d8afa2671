package com.meltavex.api.connect.android.feed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feed to publish: its name, description and link (required by the service), and an optional
 * image, caption and message. Parcelable, so it can be handed to the publish dialog.
 */
public class FeedPublishRequestParam implements Parcelable {
   public static final Parcelable.Creator<FeedPublishRequestParam> CREATOR = new FeedPublishRequestParamCreator();
   private static final String[] KEYS = {"name", "description", "url", "image", "caption", "message"};
   private final String[] values;

   public FeedPublishRequestParam(String name, String description, String url, String image, String caption,
         String message) {
      this.values = new String[] {name, description, url, image, caption, message};
   }

   FeedPublishRequestParam(Parcel source) {
      this.values = source.createStringArray();
   }

   /** The request's fields by name; fields left null are left out. */
   public Bundle getParams() {
      Bundle params = new Bundle();
      for(int i = 0; i < KEYS.length; i++) {
         if(this.values[i] != null) {
            params.putString(KEYS[i], this.values[i]);
         }
      }
      return params;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeStringArray(this.values);
   }
}
