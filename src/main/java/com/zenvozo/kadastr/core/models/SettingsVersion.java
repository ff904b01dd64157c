package com.zenvozo.kadastr.core.models;

import java.util.List;

/**
 * Gson model of the version list (R.raw.kadastrru, the server's list): one entry per document.
 */
public class SettingsVersion {

    private List<Version> versions;

    public List<Version> getVersions() {
        return versions;
    }
}
