/*
 * Wraps the private preferences file "prilador_sdk" behind one cached instance, which getInstance
 * rebuilds whenever it gets a context with a different application context. Every write uses
 * commit, which writes to disk before returning, so these calls block the caller. getDid gives ""
 * when nothing is saved, and saveDid("") overwrites any earlier did.
 */
package com.prilador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存，每个应用进程一个
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;
    private final Context appContext;
    private final SharedPreferences sp;

    private PreferencesHelper(Context context) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences("prilador_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public String getDid() {
        return sp.getString("did", "");
    }

    public void saveDid(String did) {
        sp.edit().putString("did", did).commit();
    }

    /** 安装成功上报地址，以apk地址为键 */
    public void savaInstallsucc(String apkUrl, String urls) {
        sp.edit().putString("installsucc_" + apkUrl, urls).commit();
    }

    /** 激活上报地址，以apk地址为键 */
    public void savaAppactive(String apkUrl, String urls) {
        sp.edit().putString("appactive_" + apkUrl, urls).commit();
    }
}
