package com.prilador.sdk;

import android.content.Context;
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
            for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                String imei = tm.getImei(slot);
                if (!TextUtils.isEmpty(imei) && !list.contains(imei)) {
                    list.add(imei);
                }
            }
        } catch (SecurityException e) {
            list.clear();
        }
        return list;
    }
}
