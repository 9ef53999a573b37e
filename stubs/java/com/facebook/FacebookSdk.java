/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here. Facebook's
 * login screen is played by whoever answers the login Intent (see LoginManager).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
