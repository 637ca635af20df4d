/*
 * Checks DownLoadUtil.downloadAd against the local stub: a matching MD5 saves the file under
 * DL_PATH, a file already saved and verified is reused without a request, and a wrong MD5 or an
 * unusable name leaves nothing behind.
 */
package com.prilador.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServerStub;

import com.prilador.sdk.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilTest {
    private AdServerStub stub;

    @Before
    public void setUp() throws Exception {
        stub = new AdServerStub(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void downloadsOnceWithRightMd5() throws Exception {
        // The expected MD5 is that of "/v1.apk" because that path text is the body the stub
        // returns.
        assertTrue(DownLoadUtil.downloadAd("v1.apk", MD5.getMD5("/v1.apk"), stub.url("/v1.apk")));
        File file = new File(DownloadService.DL_PATH + "v1.apk");
        assertEquals(MD5.getMD5("/v1.apk"), MD5FileUtil.getFileMD5String(file.getPath()));
        // Same name and MD5 but another URL still returns true, and the single logged request
        // shows no second fetch happened.
        assertTrue(DownLoadUtil.downloadAd("v1.apk", MD5.getMD5("/v1.apk"), stub.url("/other.apk")));
        assertEquals(1, stub.requests.size());
    }

    @Test
    public void mismatchedMd5OrOutsideNameLeavesNothing() {
        // A wrong MD5 returns false and leaves neither the file nor its .tmp partner.
        assertFalse(DownLoadUtil.downloadAd("v2.apk", MD5.getMD5("other"), stub.url("/v2.apk")));
        assertFalse(new File(DownloadService.DL_PATH + "v2.apk").exists());
        assertFalse(new File(DownloadService.DL_PATH + "v2.apk.tmp").exists());
        // A name climbing out with ".." or an empty name is refused before any request, so the one
        // logged request is v2.apk's.
        assertFalse(DownLoadUtil.downloadAd("../x", null, stub.url("/x")));
        assertFalse(DownLoadUtil.downloadAd("", null, stub.url("/x")));
        assertEquals(1, stub.requests.size());
    }
}
