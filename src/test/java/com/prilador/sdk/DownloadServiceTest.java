/*
 * Drives the apk download path end to end under Robolectric. Each test builds an act-2 ad that
 * points at the local AdServerStub, clicks it through JavaScriptInterface, then starts
 * DownloadService by hand from the intent the click queued. The stub answers any .apk path with
 * that path's UTF-8 bytes, so the correct MD5 is the MD5 of the path string itself. A fresh stub
 * on a free port is made before each test and stopped after it.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import adserver.AdServerStub;

import com.prilador.sdk.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Application app;
    private AdServerStub stub;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = new AdServerStub(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** clicks an apk ad, then plays Android's part: starts the DownloadService that the click asked for */
    private void clickAndDownload(String path, String md5) {
        AdEntity ad = new AdEntity();
        ad.act = 2;
        ad.lpg = stub.url(path);
        ad.md5 = md5;
        ad.downsucc.add(stub.url("/downsucc" + path));
        JavaScriptInterface jsi = new JavaScriptInterface(Robolectric.buildActivity(Activity.class).setup().get());
        jsi.setAd(ad);
        jsi.adWebClick("");
        // Robolectric records started services instead of running them, so the queued intent is
        // taken and onCreate and onStartCommand are run directly.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadsTheRecordsApkAndReportsDownsucc() throws Exception {
        // The right MD5 is that of "/dl/game.apk", because that text is exactly the body the stub
        // sends back.
        clickAndDownload("/dl/game.apk", MD5.getMD5("/dl/game.apk"));
        Await.until(() -> stub.requests.contains("GET /downsucc/dl/game.apk"));
        assertEquals("/dl/game.apk", new String(Files.readAllBytes(new File(DownloadService.DL_PATH, "game.apk").toPath()), "UTF-8"));
    }

    @Test
    public void wrongMd5LeavesNoFileAndReportsNothing() throws Exception {
        clickAndDownload("/dl/bad.apk", MD5.getMD5("something else"));
        // The GET shows only that the download began; the sleep after it gives the service time to
        // check the MD5 and remove its files before the existence checks.
        Await.until(() -> stub.requests.contains("GET /dl/bad.apk"));
        Thread.sleep(500);
        assertFalse(new File(DownloadService.DL_PATH, "bad.apk").exists());
        assertFalse(new File(DownloadService.DL_PATH, "bad.apk.tmp").exists());
        // The apk GET is the only request, so a failed MD5 check sends no downsucc report.
        assertEquals(1, stub.requests.size());
    }
}
