/*
 * Robolectric tests of the AirAD banner and its helpers. Before each test a banner is placed in an
 * activity, and its listener records "received", "failed", "clicked" or "dismissed" in heard. The
 * tests use the shared Config singleton and the banner's manager: pollAds preloads a queued ad
 * into a hidden WebView and shows it on a later poll, and BannerView.showContent builds clickable
 * content whose clicks start intents. Other tests check the Base64 codec and AdCrypto round trip,
 * the MultiAD activity's WebViewClient, RemoveViewListener, ApiClient posts answered with 503, and
 * a cell lookup that must leave Config.params as it was. idle() runs only the tasks already due on
 * the main looper.
 */
package com.mt.airad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AirADTest {
    private Activity activity;
    private AirAD ad;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void putBannerInLayout() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        ad = new AirAD(activity);
        ad.setListener(new AirAD.AirADListener() {
            public void onAdBannerReceive() { heard.add("received"); }
            public void onAdBannerReceiveFailed() { heard.add("failed"); }
            public void onAdBannerClicked() { heard.add("clicked"); }
            public void onMultiAdDismiss() { heard.add("dismissed"); }
        });
        root.addView(ad);
        activity.setContentView(root);
        // Runs the layout and start-up work queued on the main looper before any test body begins.
        idle();
    }

    @After
    public void removeBanner() {
        ((RelativeLayout) ad.getParent()).removeView(ad);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HashMap<String, String> adMap(String action, String addr) {
        HashMap<String, String> m = new HashMap<>();
        m.put("AA", action);
        m.put("ID", "7");
        m.put("BT", "0");
        m.put("BU", "banner/7.html");
        // AU holds a JSON object; the mailto case shows that SUB and BODY end up as the mail
        // subject and body.
        m.put("AU", "{\"ADDR\":\"" + addr + "\",\"SUB\":\"Hi\",\"BODY\":\"Text\"}");
        return m;
    }

    @Test
    public void startedBannerReportsUnreachableServer() throws Exception {
        // Waits up to 400 × 25 ms = 10 s for the banner's own first request to end; with no server
        // reachable, the only event expected is "failed".
        for (int i = 0; i < 400 && heard.isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(Arrays.asList("failed"), heard);
    }

    @Test
    public void requestBodyEncodesWithStandardAlphabet() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        // Lengths 254, 255 and 256 leave remainders 2, 0 and 1 mod 3, so every padding case is
        // compared with the JDK encoder, over input that holds every byte value.
        for (int n = 254; n <= 256; n++) {
            byte[] data = Arrays.copyOf(all, n);
            assertEquals(Base64.getEncoder().encodeToString(data), new String(Base64Codec.encode(data)));
        }
        // Encrypting and then decrypting must give back the original JSON text.
        assertEquals("{\"ID\":\"7\"}", AdCrypto.decrypt(AdCrypto.encrypt("{\"ID\":\"7\"}")));
    }

    @Test
    public void polledAdIsPreloadedThenShownAnimated() {
        HashMap<String, String> reloading = adMap("0", "x");
        reloading.put("BT", "1");
        // Wrapped in an ArrayList because List.of returns an immutable list.
        Config.getInstance().setPendingList(new ArrayList<>(List.of(reloading)));
        // The first poll only preloads: the page loads the base URL plus BU but stays INVISIBLE.
        ad.manager.pollAds();
        idle();
        WebView page = ad.manager.preloadView;
        String url = Config.getInstance().baseUrl + "banner/7.html";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Reports the page as finished, so the next poll moves it into the banner as the middle of
        // three children, visible and animated.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        ad.manager.pollAds();
        BannerView banner = ad.manager.getAdLoader();
        assertSame(banner, ad.getChildAt(0));
        assertEquals(3, banner.getChildCount());
        assertSame(page, banner.getChildAt(1));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertNotNull(page.getAnimation());
        assertEquals(0, shadowOf(page).getReloadInvocations());
        idle(); // the animation runs out; BT "1" reloads the page at its end
        assertNull(page.getAnimation());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void clickRunsTheAdsAction() {
        // Each row gives the action, the address and the expected data URI; a null URI means the
        // click must open MultiAD with the base URL plus the address and the ad id from adMap.
        String[][] cases = {
            {"1", "10086", "tel:10086"},
            {"2", "10086", "smsto:10086"},
            {"3", "a@b.example", "mailto:a@b.example?subject=Hi&body=Text"},
            {"4", "http://localhost/page", "http://localhost/page"},
            {"5", "market://details?id=a.b", "market://details?id=a.b"},
            {"0", "multi/7.html", null},
        };
        BannerView banner = ad.manager.getAdLoader();
        for (String[] c : cases) {
            banner.showContent(new WebView(activity), adMap(c[0], c[1]));
            // The content's clickable view is the last child added to the banner.
            banner.getChildAt(banner.getChildCount() - 1).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (c[2] == null) {
                assertEquals(MultiAD.class.getName(), started.getComponent().getClassName());
                assertEquals(Config.getInstance().baseUrl + c[1], started.getStringExtra("adURL"));
                assertEquals("7", started.getStringExtra("adID"));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(c[2], started.getDataString());
            }
        }
        // Click callbacks are delivered through the main looper, so they are counted after idling:
        // one "clicked" for each of the six rows.
        idle();
        assertEquals(6, heard.stream().filter("clicked"::equals).count());
    }

    @Test
    public void callAndSmsNeedReadySim() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Created after the SIM is marked absent, and the call and SMS clicks that follow must
        // then start no activity.
        new DeviceInfo(ad);
        BannerView banner = ad.manager.getAdLoader();
        for (String action : new String[] {"1", "2"}) {
            banner.showContent(new WebView(activity), adMap(action, "10086"));
            banner.getChildAt(banner.getChildCount() - 1).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void multiAdLoadsPageShowsStateAndHandsLinksOn() {
        Intent open = new Intent(activity, MultiAD.class)
                .putExtra("adURL", "http://localhost/multi/7.html").putExtra("adID", "7");
        ActivityController<MultiAD> controller = Robolectric.buildActivity(MultiAD.class, open).setup();
        MultiAD multi = controller.get();
        WebView web = multi.webView;
        assertEquals("http://localhost/multi/7.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Calls the client directly: a page start shows the progress view, an error shows the
        // error view, and the finish hides the progress view and leaves the WebView enabled.
        client.onPageStarted(web, "http://localhost/multi/7.html", null);
        assertEquals(View.VISIBLE, multi.progress.getVisibility());
        client.onReceivedError(web, -2, "unreachable", "http://localhost/multi/7.html");
        assertEquals(View.VISIBLE, multi.errorView.getVisibility());
        client.onPageFinished(web, "http://localhost/multi/7.html");
        assertEquals(View.GONE, multi.progress.getVisibility());
        assertTrue(web.isEnabled());

        // tel, smsto and mailto links are claimed and handed on as ACTION_VIEW intents; an http
        // link loads in the same WebView and starts nothing.
        for (String link : new String[] {"tel:10086", "smsto:10086", "mailto:a@b.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            Intent started = shadowOf(multi).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        client.shouldOverrideUrlLoading(web, "http://localhost/multi/8.html");
        assertEquals("http://localhost/multi/8.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(multi).getNextStartedActivity());

        // Destroying the MultiAD activity must lead to "dismissed" once the looper runs.
        controller.destroy();
        idle();
        assertTrue(heard.contains("dismissed"));
    }

    @Test
    public void hiddenViewIsRemovedOnlyWhenItsFlagIsSet() {
        BannerView banner = ad.manager.getAdLoader();
        WebView page = new WebView(activity);
        banner.addView(page, 1);
        // The flag is read from a one-element array: false leaves the page in the banner, and true
        // removes it from its parent.
        new RemoveViewListener(null, new boolean[] {false}, page).onAnimationEnd(null);
        assertSame(banner, page.getParent());
        new RemoveViewListener(null, new boolean[] {true}, page).onAnimationEnd(null);
        assertNull(page.getParent());
    }

    @Test
    public void refusedPostsGiveBackTheirConnections() throws Exception {
        for (int i = 0; i < 400 && heard.isEmpty(); i++) { // the banner's own first request ends
            Thread.sleep(25);
            idle();
        }
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request path, reads the body to its end, and answers 503 with a short body
        // before closing the exchange.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The route is passed to ApiClient.post in encrypted form.
        String route = AdCrypto.encrypt("http://127.0.0.1:" + server.getAddress().getPort() + "/online");
        // Four posts run off the main thread, the first with true and the rest with false, each
        // with a 2000 ms timeout, and each must return null for the 503 reply; join waits at most
        // 30 s.
        Thread posts = new Thread(() -> {
            for (int i = 0; i < 4; i++) {
                assertNull(ApiClient.getInstance().post(i == 0, 2000, route, "{}"));
            }
        });
        posts.start();
        posts.join(30000);
        server.stop(0);
        // each post reaches the server, none waits out its timeout for a pooled connection
        assertEquals(Arrays.asList("/online", "/online", "/online", "/online"), asked);
    }

    @Test
    public void cellLookupWithoutAGsmCellOrOperatorGivesNoLocation() {
        // Both permissions are granted so the lookup is not stopped by a missing permission.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        LocationHelper locator = new LocationHelper(ad);
        // The reference is kept so the final assertSame can show that none of the three lookups
        // replaced Config.params: a CDMA cell with a five-digit operator, then a GSM cell with an
        // empty operator and with a three-digit one.
        Object params = Config.getInstance().params;
        phone.setNetworkOperator("46000");
        phone.setCellLocation(new CdmaCellLocation());
        locator.refreshLocation();
        phone.setCellLocation(new GsmCellLocation());
        for (String operator : new String[] {"", "460"}) {
            phone.setNetworkOperator(operator);
            locator.refreshLocation();
        }
        assertSame(params, Config.getInstance().params);
    }
}
