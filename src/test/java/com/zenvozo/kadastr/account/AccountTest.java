/*
 * Runs the account screen against ServerRule's server and checks the server's stored profile after
 * each user step. The steps are a field edit, a camera photo, logout and a Google sign-in. Plain
 * unit tests cover AccountViewData's change tracking, avatar scaling in AccountInteractor, the
 * list adapter's handling of a recycled row, and AsyncLoader's cancellation rules. Waiting and
 * looper idling come from LoginTest's static helpers.
 */
package com.zenvozo.kadastr.account;

import static com.zenvozo.kadastr.login.LoginTest.idle;
import static com.zenvozo.kadastr.login.LoginTest.openMain;
import static com.zenvozo.kadastr.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader;
import com.zenvozo.kadastr.account.entity.AccountEntity;
import com.zenvozo.kadastr.account.entity.AccountViewDataRow;
import com.zenvozo.kadastr.account.entity.AccountViewData;
import com.zenvozo.kadastr.account.interactor.AccountInteractor;
import com.zenvozo.kadastr.account.presenter.IAccountViewHandler;
import com.zenvozo.kadastr.account.view.AccountListAdapter;
import com.zenvozo.kadastr.login.entity.LoginType;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubserver.AccountService;

/** The account screen of a logged-in user, from the drawer: edit, save, a camera photo, log out, then log in with Google; what Save sends and the photo's scaling. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void editedLastNameIsSavedAndLogoutEndsTheToken() throws Exception {
        // A stored token makes the app start logged in as the account the server knows by that
        // token.
        new AccountEntity("t-ivan", null).save();
        MainActivity main = openMain(new Intent(Intent.ACTION_MAIN));
        TextView header = main.findViewById(R.id.frg_legend_account_title);
        // The drawer header fills from the server's profile, so the test waits for it before
        // opening the account screen.
        waitFor(() -> "Иван Петров".equals(header.getText().toString()));

        main.findViewById(R.id.frg_map_menu_hamburger).performClick();
        main.findViewById(R.id.frg_legend_account).performClick();
        idle();
        ListView list = main.findViewById(R.id.frg_account_list_view);
        View save = main.findViewById(R.id.frg_account_save_button);
        // Fields are found by their current text, since the list builds them on its own.
        EditText lastName = field(list, "Петров");
        // The email field is read-only, and Save stays off until a value differs from the loaded
        // profile.
        assertFalse(field(list, "ivan@example.com").isEnabled());
        assertFalse(save.isEnabled());
        lastName.setText("Сидоров");
        assertTrue(save.isEnabled());
        save.performClick();
        AccountService accounts = stand.server.service(AccountService.class);
        // The server's copy of the profile proves the edit was sent; the header then reloads it.
        waitFor(() -> "Сидоров".equals(accounts.profile("ivan@example.com").get("lastName").getAsString()));
        waitFor(() -> "Иван Сидоров".equals(header.getText().toString()));
        // The unchanged first name keeps its value on the server.
        assertEquals("Иван", accounts.profile("ivan@example.com").get("firstName").getAsString());

        // a photo from the camera, written to the app's file, is sent by Save
        // the system grants only what the manifest declares on the running SDK
        List<String> declared = Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Granting an undeclared permission would not match a device, so only declared ones are
        // granted.
        for (String asked : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
            if (declared.contains(asked))
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.findViewById(R.id.frg_account_list_header_avatar_view).performClick();
        idle();
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 0 with the make-photo label picks the camera choice, which starts the capture
        // intent read below.
        choose.onItemSelected(choose, new View(main), 0, main.getString(R.string.account_avatar_make_photo), false);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's job is done by hand: a 2000 × 1500 PNG is written into cache/images under
        // the output Uri's last segment, where the app reads it back.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", new File(new File(main.getCacheDir(), "images"), output.getLastPathSegment()));
        // The result carries no data intent; the app uses the file it named.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(save::isEnabled);
        save.performClick();
        waitFor(() -> accounts.profile("ivan@example.com").has("avatar"));
        assertEquals("image/jpeg", accounts.profile("ivan@example.com").getAsJsonObject("avatar").get("mimeType").getAsString());

        main.findViewById(R.id.frg_account_list_footer_logout_button).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming logout must remove the token on the server as well as locally.
        waitFor(() -> accounts.account("t-ivan") == null);
        assertFalse(AccountEntity.GetShared().isAuthorized());
        waitFor(() -> main.getString(R.string.legend_login).equals(((TextView) main.findViewById(R.id.frg_legend_account_detail)).getText().toString()));
        // The account list is gone once the screen has closed.
        assertNull(main.findViewById(R.id.frg_account_list_view));

        // logged out, the row leads to the login, where Google signs in the device's account
        main.findViewById(R.id.frg_legend_account).performClick();
        idle();
        ((ListView) main.findViewById(R.id.frg_login_list)).performItemClick(null, LoginType.Google.ordinal(), 0);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Other activities started along the way are skipped until the Google sign-in intent
        // appears.
        while (!"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(signIn.intent.getAction())) {
            signIn = shadowOf(main).getNextStartedActivityForResult();
        }
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "olga@example.com"));
        waitFor(() -> "Ольга Смирнова".equals(header.getText().toString()));
        // The new token held by AccountEntity must belong to the signed-in account on the server.
        assertEquals("olga@example.com", accounts.account(AccountEntity.GetShared().tokenInfo.token));
    }

    @Test
    public void saveSendsOnlyTheChangesAndBigPhotosAreScaledDown() throws Exception {
        AccountEntity.UserInfo info = new AccountEntity.UserInfo();
        info.firstName = "Иван";
        info.lastName = "Петров";
        info.email = "ivan@example.com";
        info.avatar = new AccountEntity.UserInfo.Avatar();
        info.avatar.data = "AAAA";
        AccountViewData data = new AccountViewData(info);
        // With nothing changed, getUserInfo returns null, so Save has nothing to send.
        assertNull(data.getUserInfo());
        // Row 1 is the last name; only changed fields are filled in the sent UserInfo and the rest
        // stay null.
        data.getRows()[1].setCurrentValue("Сидоров");
        AccountEntity.UserInfo sent = data.getUserInfo();
        assertEquals("Сидоров", sent.lastName);
        assertNull(sent.firstName);
        assertNull(sent.email);
        assertNull(sent.avatar);
        // Clearing a present avatar is sent as an avatar with an empty mimeType and null data.
        data.setAvatar(null);
        assertEquals("", data.getUserInfo().avatar.mimeType);
        assertNull(data.getUserInfo().avatar.data);
        data.setAvatar(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertEquals("image/jpeg", data.getUserInfo().avatar.mimeType);
        assertFalse(data.getUserInfo().avatar.data.isEmpty());
        info.avatar = null;
        AccountViewData none = new AccountViewData(info);
        // Clearing an avatar that was never set is no change.
        none.setAvatar(null);
        assertFalse(none.getIsChanged());

        AccountInteractor interactor = new AccountInteractor();
        // 4000 × 3000 is scaled by 540 / 4000 = 0.135 to 540 × 405.
        assertSize(540, 405, interactor.accountInteractorCreateAvatar(photo(4000, 3000)));
        // The 1441 side is over 1440, so it goes to 540 and the other side to 1440 × 540 / 1441 ≈
        // 539.6, kept as 539.
        assertSize(539, 540, interactor.accountInteractorCreateAvatar(photo(1440, 1441)));
        // A 1440 × 1440 photo is returned at full size.
        assertSize(1440, 1440, interactor.accountInteractorCreateAvatar(photo(1440, 1440)));
    }

    @Test
    public void anEditInARecycledRowChangesThatRow() {
        AccountEntity.UserInfo info = new AccountEntity.UserInfo();
        info.firstName = "Иван";
        info.lastName = "Петров";
        AccountViewData data = new AccountViewData(info);
        AccountListAdapter adapter = new AccountListAdapter(data, RuntimeEnvironment.getApplication());
        List<AccountViewDataRow> edited = new ArrayList<>();
        // The proxy records the row passed to accountViewEditTextShouldBeChanged and returns null
        // for every call.
        adapter.setHandler((IAccountViewHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAccountViewHandler.class}, (proxy, method, args) -> {
            if (method.getName().equals("accountViewEditTextShouldBeChanged")) edited.add((AccountViewDataRow) args[1]);
            return null;
        }));
        ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // The row view built for position 0 is passed back as the convertView for position 1, as a
        // ListView reuses rows.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        ((EditText) row.findViewById(R.id.frg_account_list_item_detail_view)).setText("Сидоров");
        // The last two reported edits must both name row 1, not the row the view was first built
        // for.
        assertEquals(Arrays.asList(data.getRows()[1], data.getRows()[1]), edited.subList(edited.size() - 2, edited.size()));
    }

    @Test
    public void cancellingEndsTheLoadForItsWaiters() {
        int[] cancels = {0};
        List<Function1<? super String, Unit>> pending = new ArrayList<>();
        AsyncLoader<String> loader = new AsyncLoader<String>() {
            @Override public void loadRealize(Function1<? super String, Unit> block) { pending.add(block); }
            @Override public void cancelRealize() { cancels[0]++; }
        };
        List<String> results = new ArrayList<>();
        Function1<String, Unit> completion = value -> { results.add(value); return Unit.INSTANCE; };
        // the only waiter cancelled by its ID cancels the load
        loader.cancel(loader.load(completion));
        assertEquals(1, cancels[0]);
        // cancel() ends a running load: its waiters hear null once and a new load may start
        loader.load(completion);
        loader.cancel();
        assertEquals(AsyncLoader.LoadState.notLoaded, loader.getLoadState());
        // A block from a cancelled load that delivers late adds nothing.
        pending.get(0).invoke("late");
        // Each of the two cancellations gave its waiter one null.
        assertEquals(Arrays.asList(null, null), results);
    }

    /**
     * Writes a blank RGB PNG of the given size to a temp file removed when the JVM exits.
     */
    private static File photo(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing "width x height" strings shows both sides in one failure message.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Depth-first search for an EditText whose text equals the given one.
     */
    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.equals(((EditText) view).getText().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // A miss returns null inside subtrees, but at a ListView it fails the test; fail's
        // EditText return type lets it sit in the conditional.
        return view instanceof ListView ? fail(text) : null;
    }

    private static EditText fail(String text) {
        throw new AssertionError("no field " + text);
    }
}
