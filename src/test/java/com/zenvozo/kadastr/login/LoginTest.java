package com.zenvozo.kadastr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.account.entity.AccountEntity;
import com.zenvozo.kadastr.account.view.AccountFragment;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.kadastr.login.entity.LoginType;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import stubserver.AccountService;

/** Logins: VK's outside page and the e-mail login from the drawer, each completed by the app link that reaches the running app. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void vkAndEmailLoginsCompleteByTheLinkThatReachesTheRunningApp() throws Exception {
        ActivityController<MainActivity> screen = open(new Intent(Intent.ACTION_MAIN));
        MainActivity main = screen.get();
        main.findViewById(R.id.frg_map_menu_hamburger).performClick();
        main.findViewById(R.id.frg_legend_account).performClick();
        idle();
        ListView types = main.findViewById(R.id.frg_login_list);
        assertEquals(LoginType.values().length, types.getAdapter().getCount());
        // VK logs in on the account server's page in the browser, which hands back the app link
        types.performItemClick(null, LoginType.VK.ordinal(), 0);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String page = Utilities.createProxyClient().newCall(new Request.Builder().url(browser.getDataString()).build()).execute().body().string();
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());

        types.performItemClick(null, LoginType.Email.ordinal(), 0);
        idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("ivan@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        AccountService accounts = stand.server.service(AccountService.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && main.getString(R.string.login_email_pending).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        String code = accounts.lastCode("ivan@example.com");
        assertNotNull(code);

        // a wrong code fails with its message and logs nobody in
        screen.newIntent(SplashActivityTest.launch(link("000000".equals(code) ? "000001" : "000000")));
        waitFor(() -> main.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!AccountEntity.GetShared().isAuthorized());

        // VK's link logs in the account that VK knows, and the profile asked for opens
        screen.newIntent(SplashActivityTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)))));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment) instanceof AccountFragment);
        String vkToken = AccountEntity.GetShared().tokenInfo.token;
        assertEquals("ivan@example.com", accounts.account(vkToken));
        assertEquals("Иван Петров", ((TextView) main.findViewById(R.id.frg_legend_account_title)).getText().toString());

        // and the e-mailed code logs in again
        screen.newIntent(SplashActivityTest.launch(link(code)));
        waitFor(() -> !vkToken.equals(AccountEntity.GetShared().tokenInfo.token));
        assertEquals("ivan@example.com", accounts.account(AccountEntity.GetShared().tokenInfo.token));

        // a login that fails once the screen is gone tells no one
        main.getLoginResultPresenter().getActivity().clear();
        main.getLoginResultPresenter().loginOutputDidFail(null);
    }

    private static Intent link(String code) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AccountService.LINK + code));
    }

    /** Starts the launcher with this intent and opens the main screen it leads to, the what's-new page closed. */
    public static MainActivity openMain(Intent launch) throws Exception {
        return open(launch).get();
    }

    /** As openMain, with the main screen's lifecycle. */
    private static ActivityController<MainActivity> open(Intent launch) throws Exception {
        // the user allowed the location asked for at the first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = SplashActivityTest.launch(launch);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = screen.get();
        idle();
        if (main.findViewById(R.id.frg_whats_new_remove) != null) {
            main.findViewById(R.id.frg_whats_new_remove).performClick();
            idle();
        }
        return screen;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the server answers. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
