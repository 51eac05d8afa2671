/*
 * Tests FeedHelper against a local FeedServer, which the constructor creates and stop() closes for
 * each test method. The tests cover a blocking publish, asynchronous publishes that end in a
 * service error or a network fault, the adapter that turns feed-dialog Bundles into listener
 * calls, and a Parcel round trip of the request parameters. Every listener callback pushes its
 * argument into the outcomes queue, and outcome() blocks until one arrives, so each asynchronous
 * result is checked in order on the test thread.
 */
package com.meltavex.api.connect.android.feed;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.view.RenrenWidgetListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import meltavex.FeedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedHelperTest {
   private final FeedServer server;
   private final FeedHelper helper;
   /** What reached the listener: a response bean (or "null"), a RenrenError or a fault. */
   private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
   private final AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {
      // A null result is queued as the string "null" because LinkedBlockingQueue rejects null
      // elements.
      @Override public void onComplete(FeedPublishResponseBean result) { outcomes.add(result == null ? "null" : result); }
      @Override public void onRenrenError(RenrenError error) { outcomes.add(error); }
      @Override public void onFault(Throwable fault) { outcomes.add(fault); }
   };

   public FeedHelperTest() throws IOException {
      server = new FeedServer();
      helper = new FeedHelper(server.getUrl());
   }

   @After
   public void stop() {
      server.close();
   }

   private static FeedPublishRequestParam feed(String url) {
      // Only the URL varies between tests; the "&" in the description checks that the form
      // encoding keeps it intact.
      return new FeedPublishRequestParam("Level up", "Reached level 10 & more", url, null, "XYJ1", "Join me");
   }

   private Object outcome() throws InterruptedException {
      // poll returns null after 10 s without a callback, and the assertion turns that into a named
      // failure.
      Object o = outcomes.poll(10, TimeUnit.SECONDS);
      assertNotNull("listener not called", o);
      return o;
   }

   @Test
   public void publishingAFeedReturnsThePostId() throws Exception {
      FeedPublishResponseBean bean = helper.publish(feed("http://example.org/xyj1"));
      // The returned post id is used to look up what the server stored, which confirms the fields
      // went through unchanged.
      assertEquals("Reached level 10 & more", server.post(bean.getPostId()).get("description"));
      assertEquals("http://example.org/xyj1", server.post(bean.getPostId()).get("url"));
   }

   @Test
   public void anInvalidFeedGivesTheServicesError() throws Exception {
      // A null URL is rejected by the server with MISSING_FIELD, which reaches the listener as a
      // service error rather than a fault.
      helper.asyncPublish(feed(null), listener);
      RenrenError error = (RenrenError) outcome();
      assertEquals(FeedServer.MISSING_FIELD, error.getErrorCode());
      assertEquals("missing required field: url", error.getMessage());
   }

   @Test
   public void aNetworkFaultGivesOnFault() throws Exception {
      int port;
      // Binds an ephemeral port and closes it at once, so the port is very likely unused and the
      // connection is refused; that IOException must arrive through onFault.
      try (ServerSocket s = new ServerSocket(0)) {
         port = s.getLocalPort();
      }
      new FeedHelper("http://127.0.0.1:" + port + "/feed").asyncPublish(feed("http://example.org/xyj1"), listener);
      assertTrue(outcome() instanceof IOException);
   }

   @Test
   public void theDialogResultReachesTheListener() throws Exception {
      RenrenWidgetListener dialog = helper.getFeedDialogListener(listener);
      Bundle done = new Bundle();
      done.putString("post_id", "42");
      // A Bundle with post_id yields a bean with that id, an empty Bundle yields onComplete(null),
      // and an error Bundle yields a message that starts with the error and ends with its
      // description.
      dialog.onComplete(done);
      assertEquals("42", ((FeedPublishResponseBean) outcome()).getPostId());
      dialog.onComplete(new Bundle());
      assertEquals("null", outcome());
      Bundle failed = new Bundle();
      failed.putString("error", "access_denied");
      failed.putString("error_description", "user refused");
      dialog.onError(failed);
      String message = ((RenrenError) outcome()).getMessage();
      assertTrue(message, message.startsWith("access_denied") && message.endsWith("user refused"));
      dialog.onCancel(new Bundle());
      // Cancelling the dialog is reported as a service error with code -6.
      assertEquals(-6, ((RenrenError) outcome()).getErrorCode());
   }

   @Test
   public void aRequestParamSurvivesAParcel() {
      Parcel parcel = Parcel.obtain();
      feed("http://example.org/xyj1").writeToParcel(parcel, 0);
      // The parcel is rewound after writing; without this, createFromParcel would start reading at
      // the end of the data.
      parcel.setDataPosition(0);
      FeedPublishRequestParam copy = FeedPublishRequestParam.CREATOR.createFromParcel(parcel);
      assertEquals(feed("http://example.org/xyj1").getParams().toString(), copy.getParams().toString());
      // The copy has the same parameter map as a fresh object and gains no "image" key.
      assertFalse(copy.getParams().containsKey("image"));
   }
}
