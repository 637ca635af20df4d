/*
 * Static helpers shared across the SDK for strings, URL macros, device queries and URL lists.
 */
package com.prilador.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public class Utils {

    /**
     * null, "" and whitespace-only strings such as "  " all count as empty.
     */
    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 过滤已发送的展示地址，每个地址只发送一次
     *
     * @param urls 展示地址
     * @param sent 已发送的地址，新地址加入其中
     * @return 未发送过的地址
     */
    public static ArrayList<String> filterImpData(ArrayList<String> urls, Set<String> sent) {
        // Set.add returns false for anything already present, so repeats are dropped against
        // earlier sends and within this list: urls [a, b, a] with sent {b} return [a] and leave
        // sent as {a, b}.
        ArrayList<String> list = new ArrayList<String>();
        for (String url : urls) {
            if (sent.add(url)) {
                list.add(url);
            }
        }
        return list;
    }

    /**
     * 替换点击坐标宏，未设置的坐标为-999
     */
    public static String replaceXY(String url, float dx, float dy, float ux, float uy, String tag) {
        // Logs every call at error level under the caller's tag.
        SDKLog.e(tag, "replaceXY " + url);
        // The int casts truncate toward zero, so 12.9 becomes "12" and -999f becomes "-999";
        // String.replace swaps every occurrence of each macro.
        return url.replace("__DOWN_X__", "" + (int) dx).replace("__DOWN_Y__", "" + (int) dy)
                .replace("__UP_X__", "" + (int) ux).replace("__UP_Y__", "" + (int) uy);
    }

    /**
     * 地址的路径（不含参数）是否以.apk结尾
     */
    public static boolean isAPK(String url) {
        // getPath leaves out the query and fragment, so ".../a.apk?v=2" counts and ".../a?f=b.apk"
        // does not; the check is case-sensitive.
        String path = Uri.parse(url).getPath();
        return path != null && path.endsWith(".apk");
    }

    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on the exact class name,
        // so gdService does not match a check for DownloadService.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // True when at least one activity can resolve the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * 地址列表以@@连接
     */
    public static String list2String(ArrayList<String> urls) {
        // An empty list gives ""; DownloadService splits the result back apart with
        // StringTokenizer.
        return TextUtils.join("@@", urls);
    }

    public static ArrayList<String> replaceClickId(ArrayList<String> urls, String clickId) {
        ArrayList<String> list = new ArrayList<String>();
        for (String url : urls) {
            // Builds new strings; the input list is left unchanged.
            list.add(url.replace("__CLICK_ID__", clickId));
        }
        return list;
    }
}
