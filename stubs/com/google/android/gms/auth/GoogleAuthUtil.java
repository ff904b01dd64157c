// Stand-in for Play services' GoogleAuthUtil (not on Maven Central): hands out a plain token for any
// account, made from the account's name, without asking Google.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    // Google sign-in (LoginInteractor).
    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        return getToken(context, account.name, scope);
    }

    // GoogleAccountCredential of google-api-client-android (Drive).
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        return "token-" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
