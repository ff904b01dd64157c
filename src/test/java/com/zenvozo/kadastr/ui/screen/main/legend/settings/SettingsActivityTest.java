/*
 * Checks the settings screen reached from the legend menu, how the main screen reacts when it
 * comes back, and the permission path of the Drive backup switch. Robolectric only records a
 * started activity, so the first test pauses main by hand, builds settings from the recorded
 * intent, flips two switches, finishes settings and resumes main. It then reads the window's
 * keep-screen-on flag and the map controls. The second test opens settings alone and answers its
 * account permission request with a denial. open builds an activity and idles it; preference finds
 * a switch by its key string.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen of the menu, and the main screen following it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void mainScreenFollowsTheSettingsWhenItResumes() throws Exception {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any settings change the keep-screen-on bit is clear; the mask isolates that one
        // flag from the window's other flags.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        main.findViewById(R.id.frg_legend_settings).performClick();
        // Pausing by hand stands in for main leaving the foreground; the resume below is the step
        // whose effect the test checks.
        screen.pause();
        // Robolectric only records the started intent, so the settings activity is built from it
        // here.
        SettingsActivity settings = open(shadowOf(main).getNextStartedActivity());
        // Each click flips a switch from its stored value; the end state expected below is
        // keep-screen-on set and the zoom buttons gone.
        preference(settings, R.string.device_blocking_key).performClick();
        preference(settings, R.string.zoom_buttons_key).performClick();
        settings.findViewById(R.id.act_settings_back).performClick();
        // The back button finishes settings, so main is the screen shown again.
        assertTrue(settings.isFinishing());
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.GONE, main.findViewById(R.id.frg_map_lin_zoom_buttons).getVisibility());
        // Neither switch touches the scale bar, so it stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_map_scale_bar).getVisibility());
    }

    @Test
    public void driveBackupTurnsBackOffWhenTheAccountIsRefused() throws Exception {
        // Settings is opened with an empty intent, since this path needs no launch state.
        SettingsActivity settings = open(new Intent());
        SwitchPreferenceCompat drive = preference(settings, R.string.system_value_google_drive_is_enabled);

        drive.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        // The switch reads on while the permission request is pending, so the refusal below has
        // something to undo.
        assertTrue(drive.isChecked());
        // Robolectric gives no permission callback on its own, so the result is fed back with the
        // request's own code and permissions for the activity to match.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(drive.isChecked());
        // The stored flag is read with a default of true, so this passes only if false was written
        // explicitly.
        assertFalse(settings.getSharedPreferences(settings.getString(R.string.google_drive), Context.MODE_PRIVATE)
                .getBoolean(settings.getString(R.string.system_value_google_drive_is_enabled), true));
    }

    private static SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        // Idling lets the preference fragment commit, so that preference can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static SwitchPreferenceCompat preference(SettingsActivity settings, int key) {
        // The cast assumes the container holds a PreferenceFragmentCompat; findPreference returns
        // null for an unknown key, and the caller's click would then throw.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.act_settings_container);
        return fragment.findPreference(settings.getString(key));
    }
}
