/*
 * Runs SettingsManager.synchronizeVersion once on a background thread and reports no result to the
 * caller.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;

import com.zenvozo.kadastr.core.manager.SettingsManager;

public class SynchronizeSettingsTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        SettingsManager.synchronizeVersion();
        return null;
    }
}
