/*
 * Static helpers for argument checks and package-manager queries. The require methods throw
 * NullPointerException with the given text and otherwise return their argument. The version
 * helpers look a package up and return -1 or null when it is not found. isPackageInstalled scans
 * the installed-package list.
 */
package com.gardebex.bfc.account.auth.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class Utils {
    /**
     * @param object  不能为null
     * @param message 异常信息
     * @param <T>     对象类型
     * @return 若object不为null，返回object 否则抛出{@link NullPointerException}
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }


    /**
     * @param response 不能为空
     * @param keyName  异常信息中的名称
     * @return 若response不为空，返回response 否则抛出{@link NullPointerException}
     */
    public static String requireNonEmpty(String response, String keyName) {
        // Null and "" both throw, since TextUtils.isEmpty covers both; the message is keyName plus
        // a fixed suffix.
        if (TextUtils.isEmpty(response)) {
            throw new NullPointerException(keyName + " can not be null!!!");
        }
        return response;
    }


    public static int getVersionCode(Context context) {
        return getVersionCodeForPackage(context, context.getPackageName());
    }

    public static int getVersionCodeForPackage(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // -1 marks a package that could not be found, so a caller comparing against a minimum such
        // as 1 treats it as absent.
        return -1;
    }

    public static String getVersionName(Context context) {
        return getVersionNameForPackage(context, context.getPackageName());
    }

    public static String getVersionNameForPackage(Context context, String packageName) {
        String versionName = null;
        try {
            PackageInfo info = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionName;
    }


    /**
     * Linear scan of every installed package for an exact name match; packageName must be
     * non-null, or the equals call throws.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getApplicationContext()
                .getPackageManager().getInstalledPackages(0);

        if (packages == null)
            return false;

        for (PackageInfo p : packages) {
            if (packageName.equals(p.packageName)) {
                return true;
            }
        }

        return false;
    }
}
