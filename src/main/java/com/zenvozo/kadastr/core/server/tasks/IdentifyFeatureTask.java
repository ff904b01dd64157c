/*
 * Abstract AsyncTask that fetches the full info for one cadastre id and type through
 * IdentifyManager in the background; subclasses get the result.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;

import com.zenvozo.kadastr.core.manager.IdentifyManager;
import com.zenvozo.kadastr.core.models.identify.FullInfo;

public abstract class IdentifyFeatureTask extends AsyncTask<Void, Void, FullInfo> {

    private final String cadastreID;
    private final int type;

    public IdentifyFeatureTask(String cadastreID, int type) {
        this.cadastreID = cadastreID;
        this.type = type;
    }


    @Override
    protected FullInfo doInBackground(Void... voids) {
        try {
            return new IdentifyManager().getFullInfo(type, cadastreID);

        } catch (Exception e) {
            // Any failure is turned into a null result.
            return null;
        }
    }
}
