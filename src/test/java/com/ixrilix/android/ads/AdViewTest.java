/*
 * Exercises AdView and FullScreenAdView in a Robolectric activity against a local AdServer that
 * hands out queued ads in order. setUp writes the server's request URL into a config file on
 * external storage and sets both ad space ids before any AdView is built. Each test queues ads
 * with server.add, attaches a view, and polls until the shared listener has recorded the expected
 * callbacks in heard. Assertions then read drawn pixels, the intents the activity was asked to
 * start, and how many requests the server counted for each key. tearDown stops the latest view's
 * engine, then the server.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import ixrilix.AdServer;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** AdView and FullScreenAdView in an activity, against the stand-in ad server (stubs/ixrilix). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest {
    /**
     * Each callback appends a tag, so tests can compare the order of events; the SMS callback
     * appends its info text instead.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Returned from OnRecvSms: false keeps the SMS intent from starting (no started activity at
     * the first SMS touch), true lets it start.
     */
    private boolean smsAllowed;
    private final AdListener listener = new AdListener() {
        public void onReceiveAd(AdView v) { heard.add("receive"); }
        public void onRefreshAd(AdView v) { heard.add("refresh"); }
        public void onFailedToReceiveAd(AdView v) { heard.add("failReceive"); }
        public void onFailedToRefreshAd(AdView v) { heard.add("failRefresh"); }
        public void onReceiveFullScreenAd(AdView v) { heard.add("receiveFull"); }
        public void onFailedToReceiveFullScreenAd(AdView v) { heard.add("failFull"); }
        public boolean OnRecvSms(AdView v, String info) { heard.add(info); return smsAllowed; }
    };
    private AdServer server;
    private Activity activity;
    private AdView adView;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so its ad queue, request times and counts start empty.
        server = new AdServer();
        // the engine's test setting: a config file holding the request url
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "IxriLixConfig.txt"))) {
            w.write(server.base + "/ad");
        }
        AdManager.setAdspaceId("banner");
        AdManager.setFullScreenAdspaceId("full");
        activity = Robolectric.setupActivity(Activity.class);
        newAdView();
    }

    @After
    public void tearDown() {
        adView.engine.stop();
        server.stop();
    }

    /**
     * Replaces the adView field, so touch, the pixel checks and tearDown act on the newest view.
     */
    private AdView newAdView() {
        adView = new AdView(activity);
        adView.setAdListener(listener);
        return adView;
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each round so posted work and
     * callbacks run; on timeout it fails and prints what was heard.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out, heard " + heard, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** a new AdView in the activity showing the ad */
    private void show(String type, String... fields) throws InterruptedException {
        server.add(type, fields);
        // Cleared after queueing, so a receive from an earlier view cannot end the wait early.
        heard.clear();
        activity.setContentView(newAdView());
        waitFor(() -> heard.contains("receive"));
    }

    private void showButton(String... fields) throws InterruptedException {
        // A 60 s refresh keeps the ad in place during the test, and a button covering 0..10 on
        // both axes is hit by touch(5, 5).
        show("png", Stream.concat(Stream.of("refreshInterval", "60", "btnX", "0", "btnY", "0", "btnWidth", "10",
                "btnHeight", "10"), Stream.of(fields)).toArray(String[]::new));
    }

    private static int pixel(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private static boolean blue(int p) {
        // Loose bounds rather than an exact colour, as the blue images are JPEG, whose colours
        // need not come back exact.
        return Color.blue(p) > 200 && Color.red(p) < 50 && Color.green(p) < 50;
    }

    private void touch(float x, float y) {
        // A lone ACTION_UP at (x, y) is what the tests send for both ad clicks and button hits.
        adView.contentView.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Intent started() {
        // Takes the next started intent off the queue; null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTextImageAndGifAdsRefreshingAtTheAdsInterval() throws Exception {
        // Refresh intervals of 1, 0 and 60 s: the second request comes at least 1000 ms after the
        // first, the third right after the second, and the 60 s ad stays for the rest of the test.
        server.add("txt", "textContent", "Hello", "refreshInterval", "1");
        server.add("png", "refreshInterval", "0");
        server.add("gif", "refreshInterval", "60");
        activity.setContentView(adView);
        waitFor(() -> heard.size() == 1);
        Bitmap shot = Bitmap.createBitmap(adView.getWidth(), adView.getHeight(), Bitmap.Config.ARGB_8888);
        adView.draw(new Canvas(shot));
        int[] px = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // White pixels in the drawn view show that the text ad was painted.
        assertTrue("text drawn", Arrays.stream(px).anyMatch(p -> p == Color.WHITE));

        waitFor(() -> heard.size() == 2);
        assertEquals(Color.RED, pixel(adView.contentView.imageView));

        waitFor(() -> heard.size() == 3 && pixel(adView.contentView.imageView) == Color.GREEN);
        // Calling the handler directly advances the GIF from its green first frame to the yellow
        // one.
        adView.contentView.handleMessage(null); // the GIF timer's next tick
        assertEquals(Color.YELLOW, pixel(adView.contentView.imageView));

        // The first load reports receive; each later one reports refresh.
        assertEquals(Arrays.asList("receive", "refresh", "refresh"), heard);
        List<Long> t = server.requestTimes;
        assertTrue(t.get(1) - t.get(0) >= 1000);
        assertTrue(t.get(2) - t.get(1) < 1000);
    }

    @Test
    public void tracksImpressionsAndClickOpensTheClickUrl() throws Exception {
        // A leading $ stands for the server's base URL, as the click assertion shows; thdImpUrls
        // holds two space-separated trackers, each expected to be hit once.
        server.add("jpg", "refreshInterval", "60", "clickUrlFlag", "1", "clickUrl", "$/click",
                "thdImpUrls", "$/thd/imp1 $/thd/imp2", "thdClkUrls", "$/thd/clk");
        activity.setContentView(adView);
        waitFor(() -> server.count("/thd/imp1") == 1 && server.count("/thd/imp2") == 1);
        // One report keyed "2" when the ad is shown; the click below adds one keyed "1".
        assertEquals(1, server.count("2"));
        assertEquals(0, server.count("/thd/clk"));
        assertTrue(blue(pixel(adView.contentView.imageView)));

        touch(5, 5);
        assertEquals(server.base + "/click", started().getDataString());
        waitFor(() -> server.count("/thd/clk") == 1);
        assertEquals(1, server.count("1"));
    }

    @Test
    public void buttonsStartTheirIntents() throws Exception {
        showButton("btnType", "down", "downloadUrl", "$/down", "btnThdClkUrls", "$/thd/btn");
        touch(5, 5);
        assertEquals(server.base + "/down", started().getDataString());
        waitFor(() -> server.count("/thd/btn") == 1);
        assertEquals(1, server.count("200"));

        // With smsAllowed false, the first touch only reports the SMS text to the listener; the
        // second, once allowed, starts an ACTION_SENDTO intent carrying the body as sms_body.
        showButton("btnType", "sms", "smsTo", "10086", "smsBody", "hi");
        touch(5, 5);
        assertNull(started());
        assertTrue(heard.contains("SMS:hi To:10086"));
        smsAllowed = true;
        touch(5, 5);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        showButton("btnType", "call", "telNumber", "12345");
        touch(5, 5);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
    }

    @Test
    public void fullScreenAdShowsInFullScreenAdView() throws Exception {
        server.add("png", "refreshInterval", "60", "fullScreenImgUrl", "$/img/jpg", "fullScreenClkUrl", "$/full",
                "fullScreenThdImpUrls", "$/thd/fimp", "fullScreenThdClkUrls", "$/thd/fclk");
        // Built on the existing AdView; only the full-screen view is attached, yet the banner
        // still loads its red image.
        FullScreenAdView full = new FullScreenAdView(activity, adView);
        activity.setContentView(full);
        waitFor(() -> server.count("/thd/fimp") == 1 && heard.contains("receive"));
        // The full-screen ad is reported before the banner's receive.
        assertEquals("receiveFull", heard.get(0));
        assertTrue(blue(pixel(full)));
        // Keys "203" and "204" are counted once each, after the full-screen ad is shown and after
        // it is clicked.
        assertEquals(1, server.count("203"));
        assertEquals(Color.RED, pixel(adView.contentView.imageView)); // the banner goes on

        full.performClick();
        assertEquals(server.base + "/full", started().getDataString());
        waitFor(() -> server.count("/thd/fclk") == 1);
        assertEquals(1, server.count("204"));
    }

    @Test
    public void fullScreenAdViewOnARunningBannerKeepsOneLoop() throws Exception {
        // A 1 s refresh, so a refresh comes soon after the full-screen view is created.
        server.add("png", "refreshInterval", "1");
        activity.setContentView(adView);
        waitFor(() -> heard.contains("receive"));
        new FullScreenAdView(activity, adView);
        // the model goes into every tracker's ma parameter once
        assertTrue(adView.engine.getMaParams().startsWith(
                "&ma=2.1.1,Android_" + Build.VERSION.RELEASE + ",," + Build.MODEL.replace(" ", "_") + ","));

        // one loop: one request at the refresh, none left to find the stand-in empty
        server.add("png", "refreshInterval", "60");
        waitFor(() -> heard.contains("refresh"));
        // The extra 500 ms and idle give a second loop time to send a request. With the queue then
        // empty, that request would report failRefresh and raise the count past 2.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.contains("failRefresh"));
        assertEquals(2, server.requestTimes.size());
    }

    @Test
    public void listenerHearsFailures() throws Exception {
        // The broken image fails the first load, the png then arrives as a receive, and with
        // intervals of 0 the next refresh finds the queue empty and fails.
        server.add("gif", "imgUrl", "$/img/broken", "refreshInterval", "0");
        server.add("png", "refreshInterval", "0");
        activity.setContentView(adView); // then the stand-in has no more ads
        waitFor(() -> heard.size() >= 3);
        assertEquals(Arrays.asList("failReceive", "receive", "failRefresh"), heard.subList(0, 3));
    }
}
