/*
 * Adds and removes two floating FloatMenu windows over the app: a guest view at the left edge and
 * a GC view at the right edge, both at half the screen height. The lazily created singleton keeps
 * one view and one dismissed flag for each window, so each window can be shown once and then
 * hidden once, and repeated calls are logged and ignored. windowManager and mParams are shared by
 * both windows, and each show replaces them with newly built values.
 */
package com.jalvotia.loginsdk.floatmenu.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalvotia.loginsdk.floatmenu.widget.FloatMenu;

/**
 * 悬浮窗管理者
 */

public class FloatMenuManager {
    private static final String TAG = "FloatMenuManager";
    /**
     * True while the guest view is not attached; it starts true so the first show goes ahead and a
     * hide before any show returns early.
     */
    private boolean isWindowDismiss = true;
    private boolean isWindowDismissGC = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams mParams = null;
    private FloatMenu floatView = null;
    private FloatMenu floatViewGC = null;
    private volatile static FloatMenuManager instance;

    public static FloatMenuManager getInstance(){
        if (instance == null){
            synchronized (FloatMenuManager.class){
                if (instance == null){
                    instance = new FloatMenuManager();
                }
            }
        }
        return instance;
    }

    public void startFloatView(Context context){
        // Type 1 is the guest window; showWindow treats any other value as the GC window.
        showWindow(context,1);
    }

    public void startFloatViewGC(Context context){
        showWindow(context,2);
    }

    private void showWindow(Context context, int type){
        if(type == 1 && !isWindowDismiss){
            Log.e(TAG,"guest view is already added here");
            return;
        }
        if(type == 2 && !isWindowDismissGC){
            Log.e(TAG,"gc view is already added here");
            return;
        }

        // Kept in the field because the hide methods use it later to remove the views.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Display size in pixels; for example, a height of 1920 puts both windows at y = 960.
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;


        mParams = new WindowManager.LayoutParams();

        mParams.packageName = context.getPackageName();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Because the window is neither touch modal nor focusable, touches outside the menu and
        // key input still go to the app window underneath.
        mParams.flags=WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;       // 弹窗后不获取焦点

        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        mParams.format= PixelFormat.RGBA_8888;

        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen.
        mParams.gravity= Gravity.LEFT|Gravity.TOP;

        mParams.y = height/2;

        if(type == 1){
            isWindowDismiss = false;
            mParams.x = 0;
            // The guest view gets false and the GC view gets true as the second constructor
            // argument.
            floatView = new FloatMenu(context, false);
            floatView.setParams(mParams);
            floatView.setIsShowing(true);
            windowManager.addView(floatView, mParams);
            // The animation starts only after the view has been added to the window manager.
            floatView.showLoaderAnim();
        }else{
            isWindowDismissGC = false;
            // x is set to the full display width, for example 1080, so this window is placed
            // against the right edge instead of the left.
            mParams.x = width;
            floatViewGC = new FloatMenu(context, true);
            floatViewGC.setParams(mParams);
            floatViewGC.setIsShowing(true);
            windowManager.addView(floatViewGC, mParams);
            floatViewGC.showLoaderAnim();
        }
    }

    public void hideFloatingView(){
        if(isWindowDismiss){
            Log.e(TAG,"window can not be dismiss cause it has not been added");
            return;
        }
        // The flag is set before removal, so a second hide call returns early.
        isWindowDismiss = true;
        floatView.setIsShowing(false);
        if (windowManager != null && floatView != null) {
            // removeViewImmediate detaches the view at once, before this method returns.
            windowManager.removeViewImmediate(floatView);
        }
    }

    public void hideFloatingViewGC(){
        if(isWindowDismissGC){
            Log.e(TAG,"window can not be dismiss cause it has not been added");
            return;
        }
        // Same order as hideFloatingView, applied to the GC view and its own flag.
        isWindowDismissGC = true;
        floatViewGC.setIsShowing(false);
        if (windowManager != null && floatViewGC != null) {
            windowManager.removeViewImmediate(floatViewGC);
        }
    }
}
