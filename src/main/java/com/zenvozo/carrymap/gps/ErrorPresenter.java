package com.zenvozo.carrymap.gps;

import android.content.Context;
import android.content.Intent;

import com.zenvozo.carrymap.gps.provider.ILocationProvider;

/**
 * Shows the user what keeps a location request from working: with location turned off, the
 * location settings are opened (a missing permission was already asked for).
 */
public class ErrorPresenter {
    private final Context context;

    public ErrorPresenter(Context context) {
        this.context = context;
    }

    /**
     * True when the result carries an error.
     */
    public boolean tryPresentError(ILocationProvider.Result result) {
        if (result.getError() == ILocationProvider.Error.PROVIDERS_DISABLED) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return result.getError() != null;
    }
}
