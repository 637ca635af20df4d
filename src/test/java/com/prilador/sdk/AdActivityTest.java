/*
 * Starts AdActivity under Robolectric with a "url" extra and checks that the WebView it creates
 * loaded exactly that URL and has a WebViewClient set.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    @Test
    public void showsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("url", "http://ads.example/page");
        // setup() drives the activity through onCreate, onStart and onResume.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // AdActivity passes the WebView to setContentView, so it is the first child of the content
        // frame.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("http://ads.example/page", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
    }
}
