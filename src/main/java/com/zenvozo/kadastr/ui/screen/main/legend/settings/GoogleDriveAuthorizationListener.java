package com.zenvozo.kadastr.ui.screen.main.legend.settings;

/**
 * Told whether the Google Drive account was granted.
 */
public interface GoogleDriveAuthorizationListener {
    void onSuccess();

    void onFailure();
}
