/*
 * Base activity for the app's screens. It keeps phones in portrait, applies the keep-screen-on
 * preference, and listens for push broadcasts while in the foreground. It also runs Google Drive
 * backup sync. Sync checks the GET_ACCOUNTS permission, then picks the account: the stored name
 * first, then the only Google account on the device, then an account picker. It then runs
 * GoogleDriveSyncTask on the application's sync executor. Results from the permission request,
 * picker and consent screen return through onRequestPermissionsResult and onActivityResult, which
 * notify the registered GoogleDriveAuthorizationListeners and restart sync.
 */
package com.zenvozo.kadastr.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.IActivity;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.manager.PreferenceSettingsManager;
import com.zenvozo.kadastr.core.server.tasks.GoogleDriveSyncTask;
import com.zenvozo.kadastr.ui.screen.main.legend.settings.GoogleDriveAuthorizationListener;
import com.zenvozo.kadastr.ui.screen.main.main.LoginResultPresenter;
import com.zenvozo.kadastr.ui.screen.main.main.ReviewEventsHandler;
import com.facebook.CallbackManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Activity extends com.zenvozo.ade.ui.screen.Activity<Application> implements IActivity {

    public static final String cloudRealmName = "KadastrRU_Android_realm_backup.realm";
    /**
     * Also used for the consent screen from UserRecoverableAuthIOException. Its result restarts
     * sync only when the user agreed.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    /**
     * Receives success or failure of Drive authorization. signIn adds this activity after a cast,
     * so a subclass that calls signIn must implement GoogleDriveAuthorizationListener. Each extra
     * call adds it again, and each notification is then delivered that many times.
     */
    private ArrayList<GoogleDriveAuthorizationListener> authListeners = new ArrayList<>();

    private static final String PREF_ACCOUNT_NAME = "account_name";
    /**
     * OAuth scopes for the Drive credential: access to files the app uses and to the app data
     * folder.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.appdata"};
    /**
     * Each request code is distinct, so onActivityResult and onRequestPermissionsResult can route
     * results back to the right step.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * Preference file that holds the chosen account name. It is separate from the file named by
     * R.string.google_drive, which holds the enabled flag.
     */
    private static final String GOOGLE_SHARED_PREFERENCE_KEY = "google_shared_preference_key";

    private GoogleAccountCredential mCredential;
    private BroadcastReceiver pushReceiver;

    private ReviewManager reviewManager;

    /**
     * First requests review info, then launches the flow with it. A failed request has no listener
     * and is not logged. A successful launch only means the flow ended, not that a review was
     * left.
     */
    public void presentInAppReview() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                Task<Void> flow = reviewManager.launchReviewFlow(Activity.this, reviewInfo);
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("InAppReview", "presentInAppReview finish success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("InAppReview", "presentInAppReview finish failed e = " + e.getLocalizedMessage());
                    }
                });
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens on non-tablet devices are fixed to portrait before the keep-screen-on flag is
        // applied.
        if (!ADE.getBool(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setKeepScreenOn();
    }

    /**
     * Sets or clears the window flag to match the current preference, so the call from onResume
     * picks up a setting changed elsewhere.
     */
    protected void setKeepScreenOn() {
        PreferenceSettingsManager preferenceSettingsManager = new PreferenceSettingsManager(this);
        if (preferenceSettingsManager.isKeepScreenOn()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
    }

    public CallbackManager getFacebookCallbackManager() {
        return null;
    }

    public LoginResultPresenter getLoginResultPresenter() {
        return null;
    }

    @Override
    public <T extends View> T findViewById(int viewId) {
        return getDelegate().findViewById(viewId);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return null;
    }

    /**
     * Builds a credential, but sync starts only when the Drive flag is enabled. Sync then goes
     * through the permission check in requestPermission.
     */
    protected void signIn() {
        this.authListeners.add((GoogleDriveAuthorizationListener) this);
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        if (isGoogleDriveEnabled()) {
            requestPermission();
        }
    }

    /**
     * Reads the flag from the R.string.google_drive preference file; a missing key counts as
     * disabled.
     */
    private boolean isGoogleDriveEnabled() {
        String isGoogleDriveEnabledKey = getString(R.string.system_value_google_drive_is_enabled);
        return getSharedPreference().getBoolean(isGoogleDriveEnabledKey, false);
    }

    private ReviewEventsHandler eventsHandler;

    /**
     * Created on first request and reused for the life of this activity instance.
     */
    public ReviewEventsHandler getEventsHandler() {
        if (this.eventsHandler == null) {
            this.eventsHandler = new ReviewEventsHandler(this);
        }
        return this.eventsHandler;
    }

    /**
     * Without GET_ACCOUNTS, asks for it, and sync continues in onRequestPermissionsResult. With
     * it, sync starts at once.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    REQUEST_PERMISSION_GET_ACCOUNTS);
        } else {
            startSync();
        }
    }

    private SharedPreferences getSharedPreference() {
        return getSharedPreferences(getString(R.string.google_drive), MODE_PRIVATE);
    }

    /**
     * A null credential means the account picker was launched, and sync resumes from
     * onActivityResult. Of the task's errors, only UserRecoverableAuthIOException is handled here.
     * Listeners are told of failure first, then the consent screen is shown.
     */
    private void startSync() {
        GoogleAccountCredential credential = getCredential();
        if (credential != null) {
            new GoogleDriveSyncTask(credential) {
                @Override
                protected void onPostExecute(Exception exception) {
                    super.onPostExecute(exception);
                    if (exception instanceof UserRecoverableAuthIOException) {
                        callFailureNotification();
                        startActivityForResult(((UserRecoverableAuthIOException) exception).getIntent(), REQUEST_GOOGLE_PLAY_SERVICES);
                    }
                }
            }.executeOnExecutor(((Application) ADE.getContext()).getSyncExecutor());
        }
    }

    /**
     * Builds a fresh credential on each call and replaces mCredential. When no name is stored and
     * the device has zero or several Google accounts, the picker is launched and null is returned.
     */
    private GoogleAccountCredential getCredential() {
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        SharedPreferences settings = getSharedPreferences(GOOGLE_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        String accountName = settings.getString(PREF_ACCOUNT_NAME, null);
        if (accountName == null) {
            accountName = getSingleAccountName();
        }
        if (accountName == null) {
            startActivityForResult(
                    mCredential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
            return null;
        } else {
            mCredential.setSelectedAccountName(accountName);
            return mCredential;
        }
    }

    private void callFailureNotification() {
        for (int i = 0; i < this.authListeners.size(); i++) {
            this.authListeners.get(i).onFailure();
        }
    }

    /**
     * Returns a name only when exactly one Google account exists. For example, two accounts give
     * null, which sends getCredential to the picker.
     */
    private String getSingleAccountName() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 1) {
            return accounts[0].name;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // Saving the picked name under PREF_ACCOUNT_NAME lets later getCredential calls
                // skip the picker. A cancelled picker notifies no listener.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    SharedPreferences settings = getSharedPreferences(GOOGLE_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PREF_ACCOUNT_NAME, accountName);
                    editor.apply();
                    callSuccessNotification();
                    startSync();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A declined consent was already told as a failure when the screen was shown.
                if (resultCode == RESULT_OK) {
                    callSuccessNotification();
                    startSync();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so the receiver is live only
        // while the activity is in the foreground.
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setKeepScreenOn();
        registerReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_ACCOUNTS:
                // An empty grantResults array, as from a cancelled request, counts as denial. On a
                // grant the credential is rebuilt and sync is queued before listeners hear of
                // success.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                            .setBackOff(new ExponentialBackOff());
                    startSync();
                    callSuccessNotification();
                } else {
                    callFailureNotification();
                }
                break;
        }

    }

    /**
     * Creates a new receiver on each resume and hands each push broadcast, with this activity, to
     * MessagingHandler.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(MessagingHandler.PUSH_ACTION);
        pushReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                MessagingHandler.Companion.handleBroadcast(intent, Activity.this);
            }
        };
        // Not exported: from Android 13 on, only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(pushReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(pushReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // The null check makes a pause without an earlier registration do nothing. Clearing the
        // field stops a second unregister of the same receiver.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
    }

    private void callSuccessNotification() {
        for (int i = 0; i < this.authListeners.size(); i++) {
            this.authListeners.get(i).onSuccess();
        }
    }
    
    /**
     * Starts sync directly when the Drive flag is on and does nothing when it is off. Unlike
     * signIn, it skips the permission check.
     */
    public void synchronizeWithCloud() {
        if (isGoogleDriveEnabled()) {
            startSync();
        }
    }

}
