package com.zenvozo.carrymap.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Small helpers of the SDK.
 */
public final class SDKUtils {
    private static final String TAG = SDKUtils.class.getName();

    private SDKUtils() {
    }

    /**
     * Compares two strings; null sorts first.
     */
    public static int safeCompare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /**
     * Logs a warning when called off the UI thread; it does not throw.
     */
    public static void assertUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "Not on the UI thread: " + Thread.currentThread().getName());
        }
    }
}
