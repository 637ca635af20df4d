/*
 * Collects one identifier per phone slot: the slot count comes from getPhoneCount on API 23 and
 * later, else 1, and each slot is read with the newest call its API level offers. Empty values and
 * repeats are skipped, so two slots reporting the same value yield one entry.
 */
package com.prilador.sdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 获取各卡槽的Imei
 */
public class Imei {
    /**
     * @return 各卡槽的Imei，去掉空的和重复的；系统拒绝时为空
     */
    public ArrayList<String> getImei(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int count = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getPhoneCount() : 1;
            for (int slot = 0; slot < count; slot++) {
                // getImei(slot) 自 API 26，getDeviceId(slot) 自 API 23
                String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot)
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getDeviceId(slot) : tm.getDeviceId();
                if (!TextUtils.isEmpty(imei) && !list.contains(imei)) {
                    list.add(imei);
                }
            }
        } catch (SecurityException e) {
            // A SecurityException on any slot also drops values already gathered from earlier
            // slots, so the caller gets all or nothing.
            list.clear();
        }
        return list;
    }
}
