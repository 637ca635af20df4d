/*
 * Checks how JavaScriptInterface reports impressions and clicks: impression URLs sent to the stub,
 * a click fanned out to the listeners and the click callback, and the click-id exchange for
 * clktype 1 ads. Each test gets a fresh AdServerStub on a free port and builds the interface on a
 * set-up activity, with a callback that logs into heard. The click-id tests wait on heard with
 * Await, since that callback arrives only after a request to the stub.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import adserver.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    private Application app;
    private AdServerStub stub;
    /**
     * Ordered log of listener and callback calls; synchronized because the click-id tests read it
     * while the callback may still be writing.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = new AdServerStub(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private JavaScriptInterface jsi(AdEntity ad) {
        // the ad's WebView lives in an activity
        JavaScriptInterface jsi = new JavaScriptInterface(Robolectric.buildActivity(Activity.class).setup().get());
        jsi.setAd(ad);
        jsi.setWebViewOnClickCallBack(urls -> heard.add("callback " + urls));
        return jsi;
    }

    private AdEntity pageAd(String lpg) {
        AdEntity ad = new AdEntity();
        ad.lpg = lpg;
        return ad;
    }

    @Test
    public void setShowUrlSendsEachImpressionOnce() throws Exception {
        JavaScriptInterface jsi = jsi(pageAd("http://example.com/"));
        // "/a" is in both calls; together with the exact three-item check this proves each
        // impression URL is requested only once across calls.
        jsi.setShowUrl(stub.url("/a") + "@@" + stub.url("/b"));
        jsi.setShowUrl(stub.url("/a") + "@@" + stub.url("/c"));
        // Waiting for three requests alone would pass before a duplicate arrived; the short sleep
        // gives a second "/a" time to show up.
        Await.until(() -> stub.requests.size() >= 3);
        Thread.sleep(200);
        // Arrival order of the requests isn't fixed, so they are sorted before comparing.
        Collections.sort(stub.requests);
        assertEquals(Arrays.asList("GET /a", "GET /b", "GET /c"), stub.requests);
    }

    @Test
    public void clickTellsListenersThatAreSet() {
        JavaScriptInterface jsi = jsi(pageAd("http://example.com/"));
        jsi.setBannerListener(() -> heard.add("banner"));
        jsi.setSplashAdListener(new SplashAdListener() {
            public void onSplashAdClick() {
                heard.add("splash");
            }

            public void onSplashAdDismiss() {
                heard.add("dismiss");
            }
        });
        jsi.setInterstitialAdListener(() -> heard.add("interstitial"));
        // The click string is split on @@ into the list given to the callback; the listeners run
        // in the order banner, splash, interstitial, then the callback, and a page ad starts
        // AdActivity.
        jsi.adWebClick("c1@@c2");
        assertEquals(Arrays.asList("banner", "splash", "interstitial", "callback [c1, c2]"), heard);
        assertEquals(AdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        heard.clear();
        jsi.setInterstitialAdStateListener("app7", appid -> heard.add("state " + appid));
        // splashDismiss and splashFinish each produce one onSplashAdDismiss, hence "dismiss"
        // twice.
        jsi.splashDismiss();
        jsi.splashFinish();
        jsi.adWebClick("c1");
        // With a state listener set, the click reports "state app7" in the place where the plain
        // interstitial listener was called before.
        assertEquals(Arrays.asList("dismiss", "dismiss", "banner", "splash", "state app7", "callback [c1]"), heard);
    }

    @Test
    public void clickIdReplacesMacrosAndLandingPage() throws Exception {
        // With clktype 1 the click first asks lpg, a /click URL, for a click id; the stub's first
        // reply carries ck1 and a dstlink to /dl/app1.apk.
        AdEntity ad = pageAd(stub.url("/click?ad=1"));
        ad.clktype = 1;
        ad.act = 2;
        ad.downsucc.add(stub.url("/ds?c=__CLICK_ID__"));
        jsi(ad).adWebClick(stub.url("/clk?c=__CLICK_ID__"));
        Await.until(() -> !heard.isEmpty());
        // ck1 replaces __CLICK_ID__ in both the click URL and the downsucc URL, and dstlink
        // becomes lpg; with act 2 that apk link starts DownloadService.
        assertEquals("callback [" + stub.url("/clk?c=ck1") + "]", heard.get(0));
        assertEquals(stub.url("/dl/app1.apk"), ad.lpg);
        assertEquals(Arrays.asList(stub.url("/ds?c=ck1")), ad.downsucc);
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedClickIdRequestOpensAdUnchanged() throws Exception {
        // The stub answers /notjson with plain "ok", which isn't JSON, so the macro stays in the
        // click URL and the next activity gets the unchanged lpg as its url extra.
        AdEntity ad = pageAd(stub.url("/notjson"));
        ad.clktype = 1;
        jsi(ad).adWebClick("c__CLICK_ID__");
        Await.until(() -> !heard.isEmpty());
        assertEquals("callback [c__CLICK_ID__]", heard.get(0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(stub.url("/notjson"), intent.getStringExtra("url"));
    }
}
