/*
 * Syncs the app's favorites with a backup Realm file kept in the Drive app data folder, on an
 * AsyncTask background thread. sync lists that folder: with no file it uploads the local backup
 * file as a new Drive file; otherwise it downloads the first file found, writes it over a local
 * Realm file of the same name and merges that into the default Realm. The merge sets shouldUpload
 * whenever the two sides differ, and only then is the Drive file overwritten under its id. Any
 * exception ends the sync and becomes the task's result, so null means success.
 */
package com.zenvozo.kadastr.core.server.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.models.favorite.RealmBackup;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.OrderedRealmCollectionSnapshot;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

public class GoogleDriveSyncTask  extends AsyncTask<Void, Void, Exception> {

    private com.google.api.services.drive.Drive mService = null;
    /**
     * Set only by mergeRealmBase and never reset, so once any difference is found this task
     * uploads after the merge.
     */
    private boolean shouldUpload = false;
    public GoogleDriveSyncTask(GoogleAccountCredential credential) {
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // Every request from this client goes to the root URL that Utilities.serverUrl returns for
        // Drive's default root.
        mService = new com.google.api.services.drive.Drive.Builder(
                transport, jsonFactory, credential)
                .setRootUrl(Utilities.serverUrl(Drive.DEFAULT_ROOT_URL))
                .build();
    }

    /**
     * Errors are returned instead of thrown, so the exception itself is the task's result and null
     * means the sync finished without one.
     */
    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            sync();
        } catch (Exception e) {
            return e;
        }
        return null;
    }

    private void sync() throws IOException {
        // Lists only the hidden app data space, and the fields mask limits the reply to ids and
        // names.
        FileList result = mService.files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .setKey("YOUR_GOOGLE_API_KEY")
                .execute();

        // Nothing is stored yet, so the local backup file is uploaded as a new Drive file and no
        // merge happens.
        if (result.getFiles().isEmpty()) {
            uploadFile(null);
            return;
        }

        // Only the first listed file is used; any others in the folder are ignored.
        String fileId = result.getFiles().get(0).getId();
        // The whole download is held in memory before anything local is touched, so a failed
        // download leaves the previous local copy in place.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        mService.files().get(fileId)
                .executeMediaAndDownloadTo(outputStream);

        // Uses the same file name as the uploaded backup, and takes its schema version from the
        // default Realm configuration.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("KadastrRU_Android_realm_backup.realm")
                .schemaVersion(Realm.getDefaultConfiguration().getSchemaVersion())
                .build();

        // Remove the previous local copy of the backup
        Realm.deleteRealm(config);

        // The downloaded bytes are written to the exact path that mergeRealmBase opens through its
        // matching config.
        java.io.File realmFile = new java.io.File(config.getPath());
        OutputStream fileOutputStream = new FileOutputStream(realmFile);

        try {
            outputStream.writeTo(fileOutputStream);
            mergeRealmBase();
            // Uploads only when the merge found a difference; if both sides matched, the Drive
            // file is left as it is.
            if (shouldUpload) {
                uploadFile(fileId);
            }
        } catch (Exception e) {
            Log.d("", "");
            // A failed write, merge or upload is the task's result.
            throw e;
        } finally {
            fileOutputStream.close();
            outputStream.close();
        }
    }

    /**
     * A null fileId creates a new Drive file; otherwise the existing file is overwritten under the
     * same id. Failures are passed on to sync.
     */
    private void uploadFile(String fileId) throws IOException {
        try {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive
                    .model.File();
            fileMetadata.setName("KadastrRU_Android_realm_backup.realm");
            java.io.File filePath = RealmBackup.getRealmFile();
            FileContent mediaContent = new FileContent("*/*", filePath);
            // Updating keeps the file id, so later syncs list the same single file instead of
            // finding a second one.
            if (fileId != null) {
                mService.files()
                        .update(fileId, fileMetadata, mediaContent)
                        .setKey("YOUR_GOOGLE_API_KEY")
                        .execute();
            } else {
                // New files are placed in appDataFolder, the space that sync lists, so the next
                // sync finds this file.
                fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                mService.files()
                        .create(fileMetadata, mediaContent)
                        .setFields("id")
                        .setKey("YOUR_GOOGLE_API_KEY")
                        .execute();
            }

            //Analytics
            Bundle bundle = new Bundle();
            // After each successful create or update, collection is switched on and an event with
            // an empty bundle is logged.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ADE.getContext());
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent("google_drive_merge", bundle);
        } catch (Exception e) {
            Log.d("", "");
            throw e;
        }
    }

    /**
     * Merges the downloaded backup Realm into the default Realm in one transaction, matching
     * favorites by cadastre number. Local-only items are kept and cloud-only items are copied in.
     * Where an item exists on both sides, the newer update time wins, decided separately for the
     * item and for its user data. Any difference sets shouldUpload, so that sync pushes the merged
     * result back.
     */
    private void mergeRealmBase() {
        final Realm currentRealm = Realm.getDefaultInstance();

        // Opens the file that sync just wrote, with the schema version taken from the open default
        // Realm.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("KadastrRU_Android_realm_backup.realm")
                .schemaVersion(currentRealm.getVersion())
                .build();

        final Realm cloudRealm = Realm.getInstance(config);

        try {
            currentRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        RealmResults<FavoriteItem> favoritesCurrent = currentRealm.where(FavoriteItem.class)
                                .findAll();

                        // The snapshot keeps the iteration fixed while the same transaction writes
                        // to this table.
                        OrderedRealmCollectionSnapshot<FavoriteItem> list =
                                favoritesCurrent.createSnapshot();

                        for (int i = 0; i < list.size(); i++) {
                            FavoriteItem item = list.get(i);
                            FavoriteItem itemCloud = FavoriteService.Companion.GetFavoriteItemByCadastreNumber(cloudRealm,
                                    item.getCadastreNumber());

                            // A favorite that exists only locally is missing from the cloud copy,
                            // so an upload is needed; the local item itself is not changed.
                            if (itemCloud == null) {
                                shouldUpload = true;
                            }
                        }

                        RealmResults<FavoriteItem> favoritesCloud = cloudRealm.where(FavoriteItem.class)
                                .findAll();

                        for (int i = 0; i < favoritesCloud.size(); i++) {
                            FavoriteItem cloudItem = favoritesCloud.get(i);

                            if (cloudItem == null) {
                                continue;
                            }

                            FavoriteItem currentItem = FavoriteService.Companion.GetFavoriteItemByCadastreNumber(currentRealm,
                                    cloudItem.getCadastreNumber());

                            // A cloud-only favorite is copied into the local Realm, and
                            // shouldUpload is set here as well.
                            if (currentItem == null) {
                                currentRealm.copyToRealm(cloudItem);
                                shouldUpload = true;
                            } else {
                                // With local 1000 ms and cloud 2000 ms, the times differ, so an
                                // upload is set; because local is older, the item fields are also
                                // taken from the cloud. With local 2000 and cloud 1000, only the
                                // upload is set and the local item stays as it is.
                                if (currentItem.getUpdateTime().getTime() != cloudItem.getUpdateTime().getTime()) {
                                    shouldUpload = true;
                                }

                                if (currentItem.getUpdateTime().getTime() <
                                        cloudItem.getUpdateTime().getTime()) {
                                    FavoritesParser.updateFavoritesFromCloud(currentItem, cloudItem);
                                    //Update Favorites
                                }

                                FavoritesUserData currentUserData = currentItem.getFavoritesUserData();
                                FavoritesUserData cloudUserData = cloudItem.getFavoritesUserData();

                                // If either side lacks user data, nothing is copied between them;
                                // the item only triggers an upload and the loop moves on.
                                if (currentItem.getFavoritesUserData() == null || cloudItem.getFavoritesUserData() == null) {
                                    shouldUpload = true;
                                    continue;
                                }

                                if (currentUserData.getUpdateTime().getTime() != cloudUserData.getUpdateTime().getTime()) {
                                    shouldUpload = true;
                                }

                                // Applies the same newer-wins rule to the user data's own update
                                // time; this copy is given the transaction's Realm.
                                if (currentUserData.getUpdateTime().getTime() <
                                        cloudUserData.getUpdateTime().getTime()) {
                                    FavoritesParser.updateFavoritesUserDataFromCloud(currentItem, cloudItem, realm);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Passed on, so the transaction is cancelled and no part of the merge stays.
                        throw e;
                    } finally {
                        // The cloud Realm is closed even when the merge throws.
                        if (!cloudRealm.isClosed()) {
                            cloudRealm.close();
                        }
                    }
                }
            });
        } finally {
            // The default instance was opened by this method on the sync's thread.
            currentRealm.close();
        }
    }
}
