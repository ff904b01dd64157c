package com.zenvozo.carrymap.sdk.util;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies styled attributes to views.
 */
public final class SDKAttrs {

    private SDKAttrs() {
    }

    /**
     * Sets the view's background from the attribute: returns 0 when it is absent, 2 for a colour,
     * 1 for a drawable.
     */
    public static int setBackground(TypedArray typedArray, int index, View view) {
        TypedValue value = typedArray.peekValue(index);
        if (value == null) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data);
            return 2;
        }
        view.setBackground(typedArray.getDrawable(index));
        return 1;
    }

    /**
     * Applies the text appearance; false for -1, which means none.
     */
    public static boolean setTextAppearance(int resId, TextView textView) {
        if (resId == -1) {
            return false;
        }
        textView.setTextAppearance(resId);
        return true;
    }

    /**
     * Sets the image from the attribute: returns 0 when it is absent, 1 when set.
     */
    public static int setImage(TypedArray typedArray, int index, ImageView imageView) {
        if (!typedArray.hasValue(index)) {
            return 0;
        }
        imageView.setImageDrawable(typedArray.getDrawable(index));
        return 1;
    }
}
