/*
 * Reads display options from the app's default SharedPreferences, after filling in defaults from
 * the settings XML when the manager is built.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.zenvozo.ade.core.manager.Manager;
import com.zenvozo.kadastr.R;

public class PreferenceSettingsManager extends Manager {

    @SuppressWarnings("unused")
    private static final String TAG = PreferenceSettingsManager.class.getName();

    public PreferenceSettingsManager(Context context) {
        super(context);
        setDefault(false);
    }

    public void setDefault(boolean forced) {
        // With forced false the XML defaults are applied only if they were never applied before;
        // true reads them again. Neither case overwrites values already set.
        PreferenceManager.setDefaultValues(getContext(), R.xml.settings_preference_map, forced);
    }

    public boolean isKeepScreenOn() {
        // Each getter has its own fallback when the key is absent: false here, true for zoom
        // buttons and for the scale.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.device_blocking_key), false);
    }

    public boolean isShowZoomButtons() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.zoom_buttons_key), true);
    }

    public boolean isShowScale() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.scale_key), true);
    }
}
