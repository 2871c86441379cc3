/*
 * Reads this app's package info once, on the first getter call, and serves its version code and
 * name from a static field.
 */
package com.raldero.ucha.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtil {
    private static PackageInfoUtil packageInfoUtil = null;
    private static PackageInfo packageInfo = null;
    private PackageInfoUtil(Context context) {
        try {
            // Later calls ignore their context. If this lookup fails, packageInfo stays null for
            // the rest of the process.
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.raldero.ucha", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode(Context context) {
        if (packageInfoUtil == null) {
            packageInfoUtil = new PackageInfoUtil(context);
        }
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        if (packageInfoUtil == null) {
            packageInfoUtil = new PackageInfoUtil(context);
        }
        return packageInfo.versionName;
    }
}
