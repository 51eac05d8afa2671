package com.meltavex.api.connect.android.feed;

/**
 * The service's answer to a published feed: the id of the new post.
 */
public class FeedPublishResponseBean {
   private final String postId;

   public FeedPublishResponseBean(String postId) {
      this.postId = postId;
   }

   public String getPostId() {
      return this.postId;
   }
}
