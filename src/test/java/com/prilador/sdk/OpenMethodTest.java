/*
 * Walks each branch of the code JavaScriptInterface runs on a click to open an ad, chosen by act,
 * lpg and dplink, using only Robolectric's shadow application and package manager. In these tests,
 * act 2 downloads an apk link and opens any other page in AdActivity, act 3 launches an installed
 * package or else downloads, and act 4 hands lpg to the system viewer. Other acts try a resolvable
 * deep link first, then an apk download, then AdActivity. assertDownloadStarted holds the shared
 * evidence of a download: two started services, a stored record and a toast.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** openMethod's branches: where each act and link leads */
@RunWith(RobolectricTestRunner.class)
public class OpenMethodTest {
    /**
     * The query string after .apk checks that an apk link is still recognized when the URL doesn't
     * end in .apk.
     */
    private static final String APK = "http://ads.example/app.apk?x=1";
    private static final String PAGE = "http://ads.example/page";
    private Application app;
    /**
     * Collects the click URLs given to the callback, in order.
     */
    private final ArrayList<String> clicks = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private AdEntity ad(int act, String lpg, String dplink) {
        AdEntity ad = new AdEntity();
        ad.act = act;
        ad.lpg = lpg;
        ad.dplink = dplink;
        return ad;
    }

    private JavaScriptInterface jsi(AdEntity ad) {
        // the ad's WebView lives in an activity
        JavaScriptInterface jsi = new JavaScriptInterface(Robolectric.buildActivity(Activity.class).setup().get());
        jsi.setAd(ad);
        jsi.setWebViewOnClickCallBack(urls -> clicks.addAll(urls));
        return jsi;
    }

    private void click(AdEntity ad) {
        // "c1@@c2" is split into the two click URLs that the callback records.
        jsi(ad).adWebClick("c1@@c2");
    }

    private void assertDownloadStarted(AdEntity ad) {
        // A download is a DownloadService start with action "b" and an id keying a database Record
        // that holds lpg and the downsucc list joined with @@, e.g. d1 and d2 give "d1@@d2".
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals("b", intent.getStringExtra("action"));
        Record record = DatabaseUtils.getRecord(app, intent.getLongExtra("id", -1));
        assertEquals(ad.lpg, record.getUrl());
        assertEquals("d1@@d2", record.getDownsucc());
        // gdService is started next with the same id; the defaults -1 and -2 differ so a missing
        // extra on either side cannot pass.
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(gdService.class.getName(), second.getComponent().getClassName());
        assertEquals(intent.getLongExtra("id", -1), second.getLongExtra("id", -2));
        assertEquals("正在下载中...请稍候!", ShadowToast.getTextOfLatestToast());
    }

    private String startedActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void act2DownloadsAnApkAndOpensAPage() {
        AdEntity ad = ad(2, APK, null);
        ad.downsucc.addAll(Arrays.asList("d1", "d2"));
        click(ad);
        assertDownloadStarted(ad);
        assertEquals(Arrays.asList("c1", "c2"), clicks);

        // The same act with a non-apk lpg opens AdActivity, passing lpg in the url extra.
        click(ad(2, PAGE, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PAGE, intent.getStringExtra("url"));
    }

    @Test
    public void touchCoordinatesGoIntoLpg() {
        String lpg = PAGE + "?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__";
        // With no touch coordinates set, all four coordinate macros in lpg become -999.
        click(ad(0, lpg, null));
        assertEquals(PAGE + "?dx=-999&dy=-999&ux=-999&uy=-999",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        JavaScriptInterface jsi = jsi(ad(0, lpg, null));
        // Set coordinates fill the macros in order: down x 10, down y 20, up x 30, up y 40.
        jsi.setTouchCoordinate(10, 20, 30, 40);
        jsi.adWebClick("c1");
        assertEquals(PAGE + "?dx=10&dy=20&ux=30&uy=40",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void act3LaunchesAnInstalledAppElseDownloads() {
        // Registers an installed package with a launcher activity so that a launch intent for it
        // resolves.
        shadowOf(app.getPackageManager()).addPackage("com.example.game");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.game");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.game", "com.example.game.Main"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        AdEntity ad = ad(3, APK, null);
        ad.pkg = "com.example.game";
        click(ad);
        // For an installed package its launcher activity starts and no download service is queued.
        assertEquals("com.example.game.Main", startedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        ad = ad(3, APK, null);
        // A package the package manager doesn't know falls back to downloading lpg.
        ad.pkg = "com.example.absent";
        ad.downsucc.addAll(Arrays.asList("d1", "d2"));
        click(ad);
        assertDownloadStarted(ad);
    }

    @Test
    public void act4OpensTheSystemViewer() {
        // act 4 starts an ACTION_VIEW intent on lpg's URI rather than AdActivity.
        click(ad(4, PAGE, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(PAGE), intent.getData());
    }

    @Test
    public void otherActsTryDeepLinkThenApkThenPage() {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.game", "com.example.game.Deep"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(deepLink, info);
        click(ad(0, PAGE, "game://open"));
        assertEquals(Uri.parse("game://open"), shadowOf(app).getNextStartedActivity().getData());

        // An unresolvable deep link with an apk lpg goes on to the download.
        AdEntity ad = ad(0, APK, "nothing://here");
        ad.downsucc.addAll(Arrays.asList("d1", "d2"));
        click(ad);
        assertDownloadStarted(ad);

        // An unresolvable deep link with a page lpg opens AdActivity and passes the deep link
        // along in the dplink extra.
        click(ad(0, PAGE, "nothing://here"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nothing://here", intent.getStringExtra("dplink"));

        // With no deep link at all, an apk lpg still downloads.
        ad = ad(0, APK, null);
        ad.downsucc.addAll(Arrays.asList("d1", "d2"));
        click(ad);
        assertDownloadStarted(ad);
    }
}
