// Stand-in for Play services' GoogleSignIn (not on Maven Central): the sign-in result is the
// Google account named in the result intent's "authAccount" extra, none when it is missing.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return new Task<>(name == null ? null : new GoogleSignInAccount(new Account(name, "com.google")));
    }
}
