// Stand-in for Play services' GoogleSignInClient (not on Maven Central).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    // The account picker; its result names the account in the "authAccount" extra.
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
