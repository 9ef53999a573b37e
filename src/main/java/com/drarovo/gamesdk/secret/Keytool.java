/*
 * Loads the TRSec native library when the class initializes, so encode can run.
 */
package com.drarovo.gamesdk.secret;

import android.content.Context;

public class Keytool{
    static {
        System.loadLibrary("TRSec");
    }

    public static native String encode(Context context, String key);
}
