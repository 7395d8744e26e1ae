/*
 * Adds a view across the top of the window's decor view, as tall as the platform's status bar
 * dimension, and colours it through the setters so a translucent status bar shows that colour. The
 * constructor adds it only on API 19 and later and only when the theme attribute or the window
 * flag asks for a translucent status bar. Otherwise the field stays null and each tint setter does
 * nothing. setStatusBarDarkMode works apart from the view and toggles dark status bar icons on API
 * 23 and later.
 */
package com.ixlanex.ptt.ddt.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a translucent-status window (API 19+) with a view drawn over the
 * status bar area. Without a translucent status bar the tint calls do nothing.
 */
public class SystemBarTintManager {
    private View mStatusBarTintView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarTintManager(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window win = activity.getWindow();
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        // Either the theme attribute or the window flag is enough to go on.
        if (!translucent && (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true).
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform dimension is missing, giving a zero-height tint view.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    /**
     * Dark mode asks for dark status bar icons (API 23+), for light status bar colours.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkmode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
