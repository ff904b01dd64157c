/*
 * Hides or shows the soft keyboard of one activity through the input method service, aiming at the
 * currently focused view.
 */
package com.zenvozo.ade.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard of one activity.
 */
public class KeyboardUtils {
    private final Activity activity;

    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    public void hide() {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so hiding still works when
        // nothing has focus.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        getManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void show() {
        View view = activity.getCurrentFocus();
        // Showing needs a focused view to receive input; with none, nothing happens.
        if (view != null) {
            getManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager getManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
