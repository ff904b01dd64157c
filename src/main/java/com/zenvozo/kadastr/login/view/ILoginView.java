/*
 * Declares what a login presenter may ask of its screen: the fragment and output receiver it works
 * through, filling in the list of login ways, and starting each provider's authorization.
 */
package com.zenvozo.kadastr.login.view;

import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.login.entity.LoginType;
import com.zenvozo.kadastr.login.interactor.ILoginOutput;
import com.zenvozo.kadastr.ui.Activity;

/**
 * The login screen as its presenter sees it.
 */
public interface ILoginView<DEActivity extends Activity> {
    DEFragment<DEActivity> getLoginViewFragment();

    ILoginOutput getLoginViewOutput();

    void loginViewApply(LoginType[] types);

    void loginViewPresentOKAuthorization();

    void loginViewPresentFacebookAuthorization();

    void loginViewPresentGoogleAuthorization();
}
