/*
 * Provides two static helpers: an MD5 hex digest of a string, and a lookup of application
 * meta-data from the manifest.
 */
package com.jalvotia.utilsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKUtil {

    private static final String TAG = "SDKUtil";

    /**
     * Hashes the string's bytes in the platform default charset; a null string throws
     * NullPointerException.
     */
    public static String md5(String string) {
        byte[] hash;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }

        // left-pad the hex digest to 32 characters
        StringBuilder hex = new StringBuilder(new BigInteger(1, hash).toString(16));
        // BigInteger drops leading zero digits, so a digest that starts with the byte 0x0a prints
        // only 31 hex digits, and this loop prepends one 0 to reach 32.
        while (hex.length() < 32) {
            hex.insert(0, "0");
        }
        return hex.toString().toLowerCase();
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(name)) {
                // Appending an empty string turns any stored type into text, so the integer 42
                // becomes "42".
                return appInfo.metaData.get(name) + "";
            } else {
                Log.e(TAG, "The meta-data key is not exists." + name);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }
}
