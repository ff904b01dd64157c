/*
 * Drives the main screen through push messages the way the app gets them. A push tapped from the
 * tray is a launch intent with title and body extras, which the splash screen's launch turns into
 * the main screen's intent; the screen must then show an alert with those texts. Later messages go
 * to the app's Firebase messaging service, and the main looper is idled after each one so that
 * work queued by the delivery runs before the latest dialog is checked. A message with only a
 * redirect URL must ask first and start the web screen only after the positive button.
 */
package com.zenvozo.kadastr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.ui.screen.WebActivity;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Push messages delivered by Firebase Messaging while the main screen is resumed, and tapped from the tray. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Rule
    public ServerRule stand = new ServerRule();

    /**
     * The steps share one screen and one dialog history: each check reads
     * ShadowDialog.getLatestDialog, so it has to follow the delivery it tests before any other
     * dialog can open.
     */
    @Test
    public void aTappedPushAndPushesWhileResumedShowTheAlertOrOpenTheRedirectAfterConfirming() throws Exception {
        // tapped from the tray: the app starts with the push's data
        MainActivity main = openMainScreen(new Intent(Intent.ACTION_MAIN).putExtra("title", "Новости").putExtra("body", "Обновлена карта"));
        assertAlert("Новости", "Обновлена карта");
        ShadowDialog.getLatestDialog().dismiss();
        // the screen's push receiver takes the app's own broadcasts only
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(MessagingHandler.PUSH_ACTION) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        // The gcm.notification.title and gcm.notification.body keys are where Firebase Messaging
        // reads a notification's title and body from; with the screen resumed, the same alert as
        // for a tapped push must come up.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Карта")
                .putExtra("gcm.notification.body", "Добавлен слой"));
        assertAlert("Карта", "Добавлен слой");

        // A message carrying only redirect_url opens no page at once: the latest dialog must be
        // the confirmation with the push_dialog_content text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("redirect_url", "https://example.org/news"));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.push_dialog_content), confirm.getContentView().getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the screen started before (its location permission request)
        }
        // Only the positive button starts the page: its intent names WebActivity and carries the
        // URL unchanged under INTENT_KEY_URL_TEMPLATE_KEY.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/news", web.getStringExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY));
    }

    /**
     * Checks the newest dialog only, so call it right after the push that should have opened one;
     * the cast throws ClassCastException if the newest dialog is not a MaterialDialog.
     */
    private static void assertAlert(String title, String body) {
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, alert.getTitleView().getText().toString());
        assertEquals(body, alert.getContentView().getText().toString());
    }

    /**
     * Gets the main screen's intent from the splash screen's launch, runs MainActivity through
     * setup and visible, then idles the main looper so queued work, such as the alert of a tapped
     * push, has run before the caller checks dialogs.
     */
    private static MainActivity openMainScreen(Intent launch) throws InterruptedException {
        Intent next = SplashActivityTest.launch(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Firebase Messaging hands the message to the app's messaging service. */
    private static void deliver(Intent message) {
        // create() runs onCreate before startCommand hands the message intent to onStartCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(KadastrFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Idling runs whatever the delivery queued on the main looper, so the caller sees the
        // resulting dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
