/*
 * Robolectric tests that run AdView against a local AdServer whose address is published through
 * the "ixtavia.ads.server" system property. start() builds an activity that hosts the view, and
 * its listener records each callback name in heard. await() pumps the main looper while the ad
 * threads exchange requests with the server, and assertions then read server.requests and the
 * view's children. The tests cover the first request pair, the swap from a text ad to a banner ad
 * on refresh, a failed first fill, click intents and click reports, model strings that need
 * escaping, and replies sent without Content-Length.
 */
package com.ixtavia.android.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import ixtavia.AdServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServer server;
    private Activity activity;
    private AdView adView;
    /**
     * Callback names in arrival order; each test gets a new instance, so the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // Set before any AdView exists, and cleared in tearDown so the address cannot leak into a
        // later test that reads the same property.
        System.setProperty("ixtavia.ads.server", server.url());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ixtavia.ads.server");
        server.close();
    }

    /** An activity whose layout holds an AdView with a listener that notes what it hears. */
    private void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            public void onReceiveAd(AdView v) { heard.add("receive"); }
            public void onFailedToReceiveAd(AdView v) { heard.add("fail"); }
            public void onReceiveRefreshedAd(AdView v) { heard.add("refresh"); }
            public void onFailedToReceiveRefreshedAd(AdView v) { heard.add("failRefresh"); }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(adView);
        activity.setContentView(layout);
    }

    /** Runs the UI thread in 16 ms frames while the SDK's own threads talk to the stand-in. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each adding 16 ms of looper time and sleeping 10 ms of real time.
        // That gives up to 16 s of virtual time and at least 10 s of wall time before the final
        // assert reports the condition as unmet.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean clickReported(long bidId) {
        for (JSONObject request : server.requests)
            if (request.optInt("actionId") == 3 && request.optLong("bidId", -1) == bidId)
                return true;
        return false;
    }

    @Test
    public void reportsShowsTextAdThenFlipsToBannerAdOnRefresh() throws Exception {
        start();
        await(() -> adView.currentBanner != null);
        // The first recorded request carries actionId 1 and the second actionId 2; clickReported
        // looks for actionId 3.
        assertEquals(1, server.requests.get(0).getInt("actionId"));
        assertEquals(2, server.requests.get(1).getInt("actionId"));
        AdBannerView first = adView.currentBanner;
        assertEquals(AdType.Text, first.ad.getType());
        assertTrue(first.ad.getText().startsWith("Ad 1 for "));
        assertSame(first, adView.getChildAt(0));
        assertEquals(Arrays.asList("receive"), heard);

        // Jumps the looper clock 30 s ahead so that timed work posted after the first ad comes
        // due; the await then waits for a different banner object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> adView.currentBanner != first);
        assertEquals(AdType.Banner, adView.currentBanner.ad.getType());
        assertNotNull(adView.currentBanner.ad.getBanner());
        // The old banner is replaced rather than stacked, so the view keeps exactly one child.
        assertEquals(1, adView.getChildCount());
        assertSame(adView.currentBanner, adView.getChildAt(0));
        assertEquals(Arrays.asList("receive", "refresh"), heard);
    }

    @Test
    public void noAdIsHeardAsFailureAndRefreshGoesOn() throws Exception {
        // With fill off the server answers with no ad, so the first load is heard as "fail" and
        // nothing is attached.
        server.fill = false;
        start();
        await(() -> heard.contains("fail"));
        assertNull(adView.currentBanner);
        assertEquals(0, adView.getChildCount());

        server.fill = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> adView.currentBanner != null);
        assertEquals(Arrays.asList("fail", "refresh"), heard);
    }

    @Test
    public void clickOpensTargetAndReportsBid() throws Exception {
        start();
        await(() -> adView.currentBanner != null);
        adView.currentBanner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The first ad's target is the server's "/landing/1" path, and its bid is expected to be
        // 1001.
        assertEquals(server.url() + "/landing/1", intent.getDataString());
        await(() -> clickReported(1001));
    }

    @Test
    public void clickOnAdWithoutBidReportsBidZero() throws Exception {
        // With bidding off the ad carries no bid, and the click report must still arrive with
        // bidId 0.
        server.bidding = false;
        start();
        await(() -> adView.currentBanner != null);
        adView.currentBanner.performClick();
        await(() -> clickReported(0));
    }

    @Test
    public void modelWithSpacesAndQuotesReachesTheServer() throws Exception {
        // A model with a space and double quotes must survive JSON encoding both ways: the server
        // echoes it into the ad text and records it in the request.
        ShadowBuild.setModel("Nexus \"One\"");
        start();
        await(() -> adView.currentBanner != null);
        assertEquals("Ad 1 for Nexus \"One\"", adView.currentBanner.ad.getText());
        assertEquals("Nexus \"One\"", server.requests.get(0).getString("model"));
    }

    @Test
    public void repliesWithoutContentLengthAreRead() throws Exception {
        server.sized = false;
        start();
        await(() -> adView.currentBanner != null);
        // A separate AdEngineClient sends a click report directly, so its parsed reply can be
        // checked against a body that had no declared length.
        JSONObject reply = new AdEngineClient(activity).sendClickReport(adView.currentBanner.ad);
        assertEquals(1001, reply.getLong("bidId"));
        assertEquals("ok", reply.getString("status"));
    }
}
