/*
 * Runs the whole SDK flow once as a printed example. It prepares the device state DeviceInfo
 * reads, then shows and clicks a clktype 1, act 2 ad against the local AdServerStub, and starts
 * DownloadService itself from the intent the click queued. The click first trades the /click URL
 * for click id ck1 and an apk dstlink, and the download of that apk then reports to the downsucc
 * URL with the id filled in. Output lists the device info, the service started, the downloaded
 * file with its MD5, and every request the stub logged.
 */
package com.prilador.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import adserver.AdServerStub;

import com.prilador.sdk.utils.MD5FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The example: an app shows an apk ad, the user clicks it, Android runs the download.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // Port 0 takes a free port; the stub counts clicks itself, so its first /click reply
        // carries ck1.
        AdServerStub stub = new AdServerStub(0);
        Application app = RuntimeEnvironment.getApplication();

        // Android's part: a device's storage holds Android/, its network has a type name
        new File(DeviceInfo.getSdcardPath(), "Android").mkdirs();
        // A connected Wi-Fi network is made the active one.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name "WIFI" is written straight into NetworkInfo's mTypeName field.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);

        // the app's part
        DeviceInfo.initDeviceInfo(app);
        System.out.println("device info: " + DeviceInfo.device.toString(2));

        AdEntity ad = new AdEntity();
        ad.clktype = 1;
        ad.act = 2;
        ad.lpg = stub.url("/click?ad=42");
        ad.downsucc.add(stub.url("/track/downsucc?clickid=__CLICK_ID__"));
        JavaScriptInterface jsi = new JavaScriptInterface(Robolectric.buildActivity(Activity.class).setup().get());
        jsi.setAd(ad);
        jsi.setBannerListener(() -> System.out.println("banner listener: ad clicked"));
        // Two impression URLs joined with @@.
        jsi.setShowUrl(stub.url("/track/imp1") + "@@" + stub.url("/track/imp2"));
        // __CLICK_ID__ in this URL is filled in once the click-id request returns.
        jsi.adWebClick(stub.url("/track/click?clickid=__CLICK_ID__"));

        // Android's part: start the service that the click asked for
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + service.getComponent().getClassName()
                + " id=" + service.getLongExtra("id", -1));
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        // After the click, lpg is the dstlink, so its last path segment names the downloaded file
        // in DL_PATH.
        File file = new File(DownloadService.DL_PATH, Uri.parse(ad.lpg).getLastPathSegment());
        Await.until(file::exists);
        // downsucc is reported after the file is saved; waiting for it keeps the printed request
        // list complete.
        Await.until(() -> stub.requests.stream().anyMatch(r -> r.contains("/track/downsucc")));
        System.out.println("downloaded: " + file + " (" + file.length() + " bytes, MD5 "
                + MD5FileUtil.getFileMD5String(file.getPath()) + ")");
        System.out.println("the stand-in received:");
        for (String request : stub.requests) {
            System.out.println("  " + request);
        }
        stub.stop();
    }
}
