package com.jalvotia.loginsdk.third;

import android.content.Context;

import com.jalvotia.loginsdk.login.LoginUtil;

/**
 * Resource ids looked up by name in the host app's package; 0 when no such resource exists.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return LoginUtil.getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return LoginUtil.getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
