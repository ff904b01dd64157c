/*
 * Shows the installed version name in a formatted label and removes itself when back is pressed.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

/**
 * About the app: its name and version.
 */
@Layout(layoutName = "frg_about")
public class AboutFragment extends Fragment<MainActivity> {

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        // The version stays empty if the package lookup fails, so the label is still formatted,
        // only without a version.
        String version = "";
        try {
            // The package info is looked up for this app's own package, with no extra flags.
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.frg_about_version)).setText(getString(R.string.about_version, version));
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        // The back button removes this fragment from the activity instead of finishing the
        // activity.
        findViewById(R.id.frg_about_back).setOnClickListener(v ->
                getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit());
    }
}
