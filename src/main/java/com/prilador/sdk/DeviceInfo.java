/*
 * Gathers device, SIM, network, screen and storage details into the static JSONObject device, and
 * keeps a stable device id across runs. initDeviceInfo drives it all: it fills the static fields
 * (user agent, mac, screen size, isSim, helper, did) and then builds the JSON, calling
 * getMacAddress, getNetWorkState, getOperator, getStorageSize and the file helpers along the way.
 * The device id is taken from preferences, then from a file on external storage, and only then
 * computed as an MD5 of the first IMEI, the MAC and the Android ID; the result is written back to
 * both places. getDid, getSsid and getOperator share the same static fields and reuse a value once
 * it is non-empty, so whichever call fills a field first decides what later calls see.
 */
package com.prilador.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 采集设备信息 Imei等
 */
public final class DeviceInfo {

    // 设备信息
    public static JSONObject device;
    // ua字符串
    public static String USER_AGENT = "";
    /** mac地址 */
    public static String mac = "";
    /**
     * 是否插有sim卡(true:是;false:否)
     */
    public static boolean isSim;

    /**
     * DPI(Dots Per Inch)（像素/英寸）。指一个显示系统中，单位面积上像素的数量。 PPI，可以用在数字图像上。
     * 所谓的PPI是当这些显示像素被转换成实际的长度单位时，每一个长度单位的显示像素数。PPI值越大，像素密度越高，显示内容越细腻、逼真。
     */
    public static int densityDpi;
    /** 屏幕宽度 */
    public static int screenWidth;
    /** 屏幕高度 */
    public static int screenHeight;

    /**
     * Set from the current Wi-Fi connection by initDeviceInfo; getSsid fills ssid lazily while it
     * is still empty.
     */
    private static String bssid = "";
    private static String ssid = "";
    /** deviceId */
    private static String did = "";

    /**
     * Carrier code cached by getOperator; an empty value makes the next call query the
     * TelephonyManager again.
     */
    private static String operator = "";

    /** 本地缓存 */
    public static PreferencesHelper helper;

    /**
     * Codes sent in the "net" field; getNetWorkState always returns one of these five values.
     */
    public class NetworkState {
        public static final int NS_UNKNOWN = 0;
        public static final int NS_WIFI = 1;
        public static final int NS_2G = 2;
        public static final int NS_3G = 3;
        public static final int NS_4G = 4;
    }


    /**
     * Fills the static fields and replaces device with a new object on each call. Steps before the
     * JSON block are not wrapped in a catch, so an exception from a system service there leaves
     * device holding whatever the previous call built.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void initDeviceInfo(Context context) {

        // =========ua===========

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 17 and up use the WebView default user agent; older releases build one by hand
            // in getCurrentUserAgent.
            USER_AGENT = WebSettings.getDefaultUserAgent(context);
        } else {
            USER_AGENT = getCurrentUserAgent();
        }


        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The first entry feeds the MD5 fallback for did, and the first two entries become ime and
        // ime2.
        ArrayList<String> imeiList = new Imei().getImei(context);

        WifiInfo wi = wm.getConnectionInfo();
        //获取手机mac地址
        mac = getMacAddress();


        bssid = wi.getBSSID();
        // Only quotes are stripped here, while getSsid also strips angle brackets, so the two
        // paths can store different text for the same network.
        ssid = wi.getSSID().replaceAll("\"", "");


        String icc = null;
        String iccid = null;
        try {
            if (tm != null) {
                icc = tm.getSubscriberId();
                iccid = tm.getSimSerialNumber();
            }
        } catch (SecurityException e) {
            // Refused without READ_PHONE_STATE, and to ordinary apps from Android 10 on; both stay
            // null and are sent as "".
        }
        // isSim is only ever set to true and never reset, so once a ready SIM is seen it stays
        // true for the process.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            isSim = true;
        }


        String plt = "1";
        String ov = Build.VERSION.RELEASE;
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        densityDpi = dm.densityDpi;
        // density is the scale factor rather than the dpi, for example 2.0 when densityDpi is 320
        // (320 / 160).
        float dpi = dm.density;

        // 设备名
        String mdl = Build.MODEL.replaceAll("_", "!");
        // 品牌
        String brd = Build.BRAND;

        int net = getNetWorkState(context);
        String opt = getOperator(context);
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        // Kept in a static field so getDid can reuse the same preferences helper.
        helper = PreferencesHelper.getInstance(context);
        did = helper.getDid();
        // 找到deviceId 就不需要做后续处理 直接返回保存的did
        if (TextUtils.isEmpty(did)) {
            try {
                // Same hidden file that getDid reads, under the external storage root.
                File f = new File(getSdcardPath() + "/Android/.sys");
                String savedDid = readStringFromFile(f);
                try {
                    // readStringFromFile returns null when the file is missing or unreadable; trim
                    // then throws, the catch swallows it, and did keeps its empty value so the MD5
                    // fallback runs.
                    did = savedDid.trim();
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(did)) {
                    // If the IMEI list is empty, get(0) throws; the outer catch swallows it and
                    // nothing is saved, so did stays empty.
                    did = MD5.getMD5(imeiList.get(0) + mac + aid);
                    SDKLog.e("info", "deviceinfo-----getMD5----->" + did);
                }
                if (did != null) {
                    // Dashes are removed before the length cut, so a 36-character dashed id with
                    // four dashes ends as exactly 32 characters and needs no cut.
                    did = did.replace("-", "").trim();
                }
                if (did != null && did.length() > 32) {
                    did = did.substring(0, 32);
                    SDKLog.e("info", "deviceinfo----substring------>" + did);
                }
                // Stored in both places so the next run returns at the preference check and skips
                // the file and hash.
                helper.saveDid(did);
                writeStringToFile(f, did);
            } catch (Exception e) {
            }
        }


        try {
            device = new JSONObject();
            device.put("dvt", 1);
            device.put("did", did);
            // ime is present only for a non-empty list; entries after the second are not sent.
            if (imeiList.size() == 1) {
                device.put("ime", imeiList.get(0));
            } else if (imeiList.size() >= 2) {
                device.put("ime", imeiList.get(0));
                device.put("ime2", imeiList.get(1));
            }

            if (TextUtils.isEmpty(icc)) {
                device.put("icc", "");
            } else {
                device.put("icc", icc);
            }
            if (TextUtils.isEmpty(iccid)) {
                device.put("iccid", "");
            } else {
                device.put("iccid", iccid);
            }
            // imsi repeats the subscriber id already sent as icc, under a second key.
            if (TextUtils.isEmpty(icc)) {
                device.put("imsi", "");
            } else {
                device.put("imsi", icc);
            }
            device.put("plt", plt);
            device.put("ov", ov);
            device.put("dpi", dpi);
            device.put("swidth", screenWidth);
            device.put("sheight", screenHeight);
            device.put("mdl", mdl);
            device.put("brd", brd);
            device.put("aid", aid);
            device.put("lg", Locale.getDefault().getLanguage());
            device.put("net", net);
            device.put("opt", opt);

            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                int targetVer = appInfo.targetSdkVersion;
                // Encodes target and runtime API levels, for example target 30 on API 33 gives
                // "t30_b33".
                device.put("tver", "t" + targetVer + "_b" + Build.VERSION.SDK_INT);
            } catch (Throwable e) {
                SDKLog.d("get_targetandbuildver_err");
            }

            if (TextUtils.isEmpty(mac)) {
                device.put("mac", "");
            } else {
                device.put("mac", mac);
            }
            // The flag is sent as 1 or 0.
            device.put("si", isSim ? 1 : 0);
            device.put("bssid", bssid);
            device.put("ssid", ssid);

            device.put("ua", USER_AGENT);
            // device was assigned before the first put, so an exception here or earlier in this
            // block leaves a partly filled object that readers can still see.
            device.put("storesize", getStorageSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Mac地址
     */
    private static String getMacAddress() {
        try {
            StringBuffer sb = new StringBuffer();
            // eth1 is tried before wlan0; when neither interface exists the fixed fallback address
            // is returned.
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (null == nif) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (null == nif) {
                //如果以上两种方式还是获取不到Mac地址，则填写默认Mac地址
                return "02:00:00:00:00:02";
            }

            // getHardwareAddress returns null for an interface without an address; the loop then
            // throws and the catch returns the fallback.
            byte[] macBuf = nif.getHardwareAddress();
            for (byte b : macBuf) {
                // Each byte becomes two uppercase hex digits and a colon; a byte of -1 prints as
                // "FF:" because a negative byte is formatted as its unsigned value.
                sb.append(String.format("%02X:", b));
            }

            if (sb.length() > 0) {
                // Drops the trailing colon left by the loop.
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return "02:00:00:00:00:02";
    }

    /**
     * Returns the cached SSID when non-empty; otherwise reads the current connection and strips
     * quotes and angle brackets.
     */
    public static String getSsid(Context context) {
        if (TextUtils.isEmpty(ssid)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID().replaceAll("\"", "").replaceAll("<", "").replaceAll(">", "");
        }
        return ssid;
    }

    /**
     * Follows the same lookup order as initDeviceInfo, but takes the MAC from WifiInfo instead of
     * getMacAddress and skips the dash removal and 32-character cut. Any Throwable is swallowed,
     * and the current did is returned, which may be empty or null.
     */
    public static String getDid(Context context) {
        try {
            if (TextUtils.isEmpty(did)) {
                if (helper == null) {
                    helper = PreferencesHelper.getInstance(context);
                }
                did = helper.getDid();
                if (TextUtils.isEmpty(did)) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    ArrayList<String> imeiList = new Imei().getImei(context);

                    WifiInfo wi = wm.getConnectionInfo();
                    String mac = wi.getMacAddress();
                    String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    File f = new File(getSdcardPath() + "/Android/.sys");
                    String savedDid = readStringFromFile(f);

                    try {
                        did = savedDid.trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(did)) {
                        did = MD5.getMD5(imeiList.get(0) + mac + aid);
                    }

                    helper.saveDid(did);
                    writeStringToFile(f, did);
                }
            }
        } catch (Throwable e) {
        }
        return did;
    }


    /**
     * Joins the year and the day of year without padding, so day 5 adds one digit and day 45 adds
     * two; values from different days are not ordered by their digit count.
     */
    public static int getToday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_YEAR);
        String sDate = "" + year + day;
        return Integer.parseInt(sDate);
    }


    /**
     * Returns total and available bytes as "total_available"; for example 1000 blocks of 4096
     * bytes with 250 free gives "4096000_1024000".
     */
    private static synchronized String getStorageSize(Context context) {
        String total = "";
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // 单位是byte
        total = "" + blockCount * blockSize;
        long availableUnit = statFs.getAvailableBlocks();
        // 可用空间，单位是byte
        total = total + "_" + availableUnit * blockSize;
        return total;
    }


    /**
     * Builds a browser-style user agent from release, locale, model and build id.
     */
    private static synchronized String getCurrentUserAgent() {
        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append("Mozilla/" + version);
            buffer.append("(Linux; Android " + version);
        } else {
            buffer.append("Mozilla/1.0");
            buffer.append("(Linux; Android " + version);
        }
        buffer.append("; ");
        String language = locale.getLanguage();
        // The dash is added even when the country is empty, giving for example "en-".
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            buffer.append("en");
        }
        // The model is appended only on release builds, whose codename is "REL".
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        String id = Build.ID;
        // The Build.ID goes in the parentheses before the fixed WebKit suffix; both are added only
        // when the ID is non-empty.
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
            buffer.append(")AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
        }


        return buffer.toString();
    }

    /**
     * CDMA phones report the network operator and others the SIM operator, and both are read only
     * when the SIM is ready. Otherwise an empty string comes back and the next call tries again.
     */
    public static String getOperator(Context context) {
        if (!TextUtils.isEmpty(operator)) {
            return operator;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    operator = telephonyManager.getNetworkOperator();
                }
            } else {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    operator = telephonyManager.getSimOperator();
                }
            }
        }
        return operator;
    }

    /**
     * A null context, no active connection, or a type other than WIFI or MOBILE all give
     * NS_UNKNOWN; the type name is compared ignoring case.
     */
    public static int getNetWorkState(Context context) {

        if (context == null) {
            return NetworkState.NS_UNKNOWN;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                return NetworkState.NS_WIFI;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                return getMobileNetworkState(context);
            } else
                return NetworkState.NS_UNKNOWN;
        } else
            return NetworkState.NS_UNKNOWN;
    }

    /**
     * Maps the radio type to a generation code. Unknown and unlisted types fall back to NS_2G,
     * never NS_UNKNOWN, and HSDPA, HSUPA, HSPAP, EHRPD and EVDO_B are reported as NS_4G. A type
     * that is refused without READ_PHONE_STATE (Android 11 on) counts as unknown.
     */
    private static int getMobileNetworkState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkState.NS_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkState.NS_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkState.NS_4G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkState.NS_3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkState.NS_4G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkState.NS_4G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkState.NS_4G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkState.NS_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkState.NS_3G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkState.NS_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkState.NS_4G;
            default:
                return NetworkState.NS_2G;
        }
    }

    /**
     * Returns the whole file as one string, or null on any failure including a missing file.
     */
    public static String readStringFromFile(File file) {
        String s = null;
        try {
            FileReader fr = new FileReader(file);
            StringBuffer sb = new StringBuffer();
            int length = 0;
            char[] buffer = new char[1024];
            while ((length = fr.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
            fr.close();
            s = sb.toString();
        } catch (Exception e1) {

        }

        return s;
    }


    /**
     * Replaces the file by deleting and recreating it; all errors are swallowed, so without
     * storage access the file is silently not written.
     */
    public static void writeStringToFile(File file, String str) {
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            // A null str throws here after the file was created, leaving it empty; the next read
            // then yields an empty string and the MD5 fallback runs.
            fw.write(str);
            fw.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Root of external storage, used to build the hidden device-id file path.
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
