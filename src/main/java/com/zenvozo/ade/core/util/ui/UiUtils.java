package com.zenvozo.ade.core.util.ui;

import android.content.res.Resources;

import com.zenvozo.ade.core.ADE;

/**
 * Sizes of the system's screen decorations.
 */
public final class UiUtils {
    private UiUtils() {
    }

    /** Height of the status bar in pixels, 0 when the system names none. */
    public static int getStatusBarHeight() {
        Resources resources = ADE.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
