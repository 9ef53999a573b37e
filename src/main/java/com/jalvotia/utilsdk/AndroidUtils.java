/*
 * Static helpers that read device and package facts from the Context and the system classes. The
 * two version helpers share getPackageInfo and turn a failed lookup into 0 or "".
 */
package com.jalvotia.utilsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app facts sent with the SDK's requests.
 */
public class AndroidUtils {

    /**
     * ANDROID_ID, which also serves as the guest account's username.
     */
    public static String getDeviceId(Context context) {
        // Null when the setting holds no value; ExampleRun writes a value before the game starts.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // versionCode is the integer build number from the manifest; 0 here also means the lookup
        // failed.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic info only; a NameNotFoundException is printed and turned into
            // null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE"; "" with no network.
     */
    public static String getNetName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both end as "".
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
