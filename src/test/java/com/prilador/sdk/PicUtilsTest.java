/*
 * Checks PicUtils loading the close-button image from assets and from the classpath, reading an
 * asset as text, and turning a drawable into PNG bytes. The images used are 48 by 48 pixels, so
 * each check against 48 shows the image decoded at its own size.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void closeImageForEachTypeAndByName() {
        // Each type from 0 through 4 maps to a close image that loads at width 48.
        for (int type = 0; type <= 4; type++) {
            assertEquals(48, PicUtils.loadImageFromAsserts(app, type).getIntrinsicWidth());
        }
        assertEquals(48, PicUtils.loadImageFromAsserts(app, "uniplayad_close_old.png").getIntrinsicHeight());
        // An unknown asset name gives null rather than an exception.
        assertNull(PicUtils.loadImageFromAsserts(app, "missing.png"));
    }

    @Test
    public void classpathImagesAndAssetText() throws Exception {
        assertEquals(48, PicUtils.getBitmapFromSrc("/close.png").getWidth());
        assertEquals(48, PicUtils.getDrawableFromSrc("/close.png").getBitmap().getHeight());
        byte[] png = Files.readAllBytes(new File("src/main/assets/uniplayad_close.png").toPath());
        // The asset's raw bytes are decoded as UTF-8, so the result is compared with the PNG
        // file's bytes decoded the same way.
        assertEquals(new String(png, "UTF-8"), PicUtils.getTextFromAssets(app, "uniplayad_close.png"));
        // A missing asset gives an empty string.
        assertEquals("", PicUtils.getTextFromAssets(app, "missing.txt"));
    }

    @Test
    public void drawableToPngBytes() {
        Drawable drawable = PicUtils.loadImageFromAsserts(app, 2);
        Bitmap bitmap = PicUtils.drawableToBitamp(drawable);
        assertEquals(48, bitmap.getWidth());
        byte[] bytes = PicUtils.bitmap2Bytes(bitmap);
        // The first four bytes are the PNG signature, so the output is PNG-encoded.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        // Decoding the bytes again gives back a 48-pixel-high bitmap.
        assertEquals(48, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
    }
}
