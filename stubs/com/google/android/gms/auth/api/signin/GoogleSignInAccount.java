// Stand-in for Google sign-in's account (not on Maven Central): the account that the stand-in
// GoogleSignIn hands out from a sign-in result.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    public GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
