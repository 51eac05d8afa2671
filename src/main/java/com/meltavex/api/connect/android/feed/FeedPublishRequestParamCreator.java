/*
 * Recreates a FeedPublishRequestParam from a Parcel through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.meltavex.api.connect.android.feed;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedPublishRequestParamCreator implements Parcelable.Creator {
   @Override
   public final FeedPublishRequestParam createFromParcel(Parcel source) {
      return new FeedPublishRequestParam(source);
   }

   @Override
   public final FeedPublishRequestParam[] newArray(int size) {
      return new FeedPublishRequestParam[size];
   }
}
