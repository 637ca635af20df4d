/*
 * Static helpers that load images and text packaged with the SDK, from the class path or the app's
 * assets, and convert between Drawable, Bitmap and PNG bytes. The loaders catch failures and
 * return null, or an empty string for text, instead of throwing, so callers must check results.
 */
package com.prilador.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prilador.sdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class PicUtils {
    /**
     * 从Src目录下获取图片
     *
     * @param path 路径
     * @return bitmap
     */
    public static Bitmap getBitmapFromSrc(String path) {
        Bitmap bitmap;
        try {
            //从类路径获取资源
            InputStream in = PicUtils.class.getResourceAsStream(path);
            bitmap = BitmapFactory.decodeStream(in);
            if (in != null)
                in.close();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 从Src中获取图片，转换为drawable
     *
     * @param path 路径
     * @return drawable
     */
    public static BitmapDrawable getDrawableFromSrc(String path) {
        Bitmap bitmap;
        BitmapDrawable drawable;
        try {
            //从类路径获取资源
            InputStream in = PicUtils.class.getResourceAsStream(path);
            bitmap = BitmapFactory.decodeStream(in);
            if (in != null)
                in.close();
            // A missing resource still produces a BitmapDrawable wrapping a null bitmap; null is
            // returned only when an exception is thrown.
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * 读取asset文件夹里面特定文件 保存内容为String字符串
     *
     * @param context   上下文
     * @param fileName  文件名称
     * @return 文件内容
     */
    public static String getTextFromAssets(Context context, String fileName) {
        String Result = "";
        try {
            InputStream mInput = context.getResources().getAssets().open(fileName);
            // The buffer is sized by available() and filled with a single read, then decoded as
            // UTF-8; any failure leaves the result as the empty string.
            int lenght = mInput.available();
            byte[] buffer = new byte[lenght];
            mInput.read(buffer);
            Result = EncodingUtils.getString(buffer, "UTF-8");
            mInput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public static Drawable loadImageFromAsserts(Context context,int type) {
        try {
            String name = "";
            // Types 1 to 4 pick a specific close icon and anything else the default, e.g. type 3
            // loads uniplayad_close_unity.png while 0 or 7 load uniplayad_close.png.
            if (type == 4) {
                name = "uniplayad_close_vungle.png";
            } else if (type == 3) {
                name = "uniplayad_close_unity.png";
            } else if (type == 2) {
                name = "uniplayad_close_google.png";
            } else if (type == 1) {
                name = "uniplayad_close_old.png";
            } else {
                name = "uniplayad_close.png";
            }
            InputStream in = context.getResources().getAssets().open(name);
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            return d;
        } catch (IOException e) {
            SDKLog.e("get close png erro from IOException", e);
        } catch (OutOfMemoryError e) {
            SDKLog.e("get close png erro from OutOfMemoryError ", e);
        } catch (Exception e) {
            SDKLog.e("get close png erro from Exception"+e);
        }
        return null;
    }
    /**
     * Same as the type-based loader, but for any asset file name; every failure is printed and
     * returns null.
     */
    public static Drawable loadImageFromAsserts(Context context, String filename) {
        try {
            InputStream in = context.getResources().getAssets().open(filename);
            Drawable d = Drawable.createFromStream(in, null);
            in.close();
            return d;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap drawableToBitamp(Drawable drawable) {
        // Intrinsic sizes can be -1 for drawables without one, such as a plain color, and
        // Bitmap.createBitmap rejects a width or height below 1.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // Non-opaque drawables need ARGB_8888 to keep alpha; opaque ones use RGB_565 at 2 bytes
        // per pixel instead of 4, so a 100x50 image takes 10000 bytes rather than 20000.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole bitmap, or the drawable paints only within whatever bounds
        // it already had.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;

    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
