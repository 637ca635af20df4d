/*
 * Reports whether the package manager knows pkg; any exception, not only a missing package, counts
 * as not installed.
 */
package com.prilador.sdk.utils;

import android.content.Context;

public class AppUtils {
    public static boolean isPkgInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
