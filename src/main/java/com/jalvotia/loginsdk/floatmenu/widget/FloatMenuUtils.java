package com.jalvotia.loginsdk.floatmenu.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class FloatMenuUtils {

    /**
     * dp to px at the screen's density, rounded; 40 dp at density 2 gives 80 px.
     */
    public static int dp2Px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
