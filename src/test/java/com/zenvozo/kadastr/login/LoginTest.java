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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.Request;
import stubserver.AccountService;

/** J20 and J26's login link: VK's outside page, and the e-mail login from the drawer completed by the app link with the e-mailed code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void emailLoginCompletesByTheLinkAndAWrongCodeFails() throws Exception {
        MainActivity main = openMain(new Intent(Intent.ACTION_MAIN));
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
        assertTrue(page, page.contains(AccountService.LINK));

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
        openMain(link("000000".equals(code) ? "000001" : "000000"));
        waitFor(() -> main.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!AccountEntity.GetShared().isAuthorized());

        MainActivity linked = openMain(link(code));
        waitFor(() -> main.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ivan@example.com", accounts.account(AccountEntity.GetShared().tokenInfo.token));
        assertEquals("Иван Петров", ((TextView) linked.findViewById(R.id.frg_legend_account_title)).getText().toString());
    }

    private static Intent link(String code) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AccountService.LINK + code));
    }

    /** Starts the launcher with this intent and opens the main screen it leads to, the what's-new page closed. */
    public static MainActivity openMain(Intent launch) throws Exception {
        // the user allowed the location asked for at the first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = SplashActivityTest.launch(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();
        if (main.findViewById(R.id.frg_whats_new_remove) != null) {
            main.findViewById(R.id.frg_whats_new_remove).performClick();
            idle();
        }
        return main;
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
