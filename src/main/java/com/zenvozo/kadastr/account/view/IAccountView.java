/*
 * Gives a presenter what it needs from the profile screen: its fragment and login output, and
 * commands for progress, keyboard, buttons, data, closing and photo selection.
 */
package com.zenvozo.kadastr.account.view;

import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.account.decommon.photo.DEPhotoController;
import com.zenvozo.kadastr.account.entity.AccountViewData;
import com.zenvozo.kadastr.login.interactor.ILoginOutput;
import com.zenvozo.kadastr.ui.Activity;

/**
 * The profile screen as its presenter sees it.
 */
public interface IAccountView<DEActivity extends Activity> {
    /**
     * The fragment is typed by the screen's activity class, so callers get that activity type
     * without casting.
     */
    DEFragment<DEActivity> getAccountViewFragment();

    ILoginOutput getAccountViewLoginOutput();

    void accountViewSetProgressHidden(boolean progressHidden);

    void accountViewSetKeyboardHidden(boolean keyboardHidden);

    void accountViewUpdateButtons();

    /**
     * Replaces what the screen shows with the given data.
     */
    void accountViewApply(AccountViewData data);

    void accountViewDismiss();

    void accountViewPresentPhotoSelection(DEPhotoController.SourceType sourceType);
}
