package com.zenvozo.kadastr.core.models.favorite;

import java.io.File;

import io.realm.Realm;

/**
 * The favorites store as a file, for the Google Drive backup.
 */
public class RealmBackup {

    /**
     * The file of the default Realm, which holds every change once it is committed.
     */
    public static File getRealmFile() {
        return new File(Realm.getDefaultConfiguration().getPath());
    }
}
