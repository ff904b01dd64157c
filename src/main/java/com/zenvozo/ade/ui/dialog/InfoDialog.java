/*
 * Shows a message in an alert dialog with one OK button. Because the button has no listener,
 * tapping it just dismisses the dialog.
 */
package com.zenvozo.ade.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message with an OK button.
 */
public class InfoDialog {
    private final Context context;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public void show(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
