package com.zenvozo.kadastr.ui.screen.main.legend.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ui.Activity;

/**
 * Settings: keep the screen on, zoom buttons and scale bar (settings_preference_map, read by
 * PreferenceSettingsManager), and the Google Drive backup of the favourites.
 */
public class SettingsActivity extends Activity implements GoogleDriveAuthorizationListener {

    private SwitchPreferenceCompat driveSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        findViewById(R.id.act_settings_back).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.act_settings_container, new SettingsFragment()).commit();
        }
    }

    // The backup switch lives in its own preferences file, where the sync reads it.
    private SharedPreferences getDrivePreferences() {
        return getSharedPreferences(getString(R.string.google_drive), MODE_PRIVATE);
    }

    private void setDriveEnabled(boolean enabled) {
        getDrivePreferences().edit().putBoolean(getString(R.string.system_value_google_drive_is_enabled), enabled).apply();
    }

    @Override
    public void onSuccess() {
    }

    // Without the account the backup is off again.
    @Override
    public void onFailure() {
        setDriveEnabled(false);
        driveSwitch.setChecked(false);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_preference_map, rootKey);
            SettingsActivity activity = (SettingsActivity) getActivity();
            String key = getString(R.string.system_value_google_drive_is_enabled);
            activity.driveSwitch = findPreference(key);
            activity.driveSwitch.setChecked(activity.getDrivePreferences().getBoolean(key, false));
            activity.driveSwitch.setOnPreferenceChangeListener((preference, value) -> {
                activity.setDriveEnabled((Boolean) value);
                // asks for the Google account, then syncs
                if ((Boolean) value) {
                    activity.signIn();
                }
                return true;
            });
        }
    }
}
