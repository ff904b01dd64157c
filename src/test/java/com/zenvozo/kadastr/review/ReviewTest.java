/*
 * Walks the like prompt through real screens. askLike saves an install date four days back, opens
 * the main screen and closes three measures until a MaterialDialog shows, and QuestionaryTest
 * reuses it. After Like, a new main screen's three moments must start Play's in-app review once
 * instead of a new dialog. The stored ReviewEntity must then show the review no longer pending and
 * a last prompt date set. idle sleeps between two looper drains so that background answers can
 * post back.
 */
package com.zenvozo.kadastr.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.review.entity.ReviewEntity;
import com.zenvozo.kadastr.review.service.ReviewService;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** Good moments on a good identify service ask "do you like the app?"; like leads to Play's in-app review. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void goodMomentsAskLikeAndLikeLeadsToTheInAppReview() throws Exception {
        askLike();
        MaterialDialog like = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(like.getContext().getString(R.string.review_title), like.getTitleView().getText().toString());

        // Like is chosen by its text, which click finds in the dialog's view tree.
        click(like, R.string.review_like);
        // the next screen's qualifying moments open the store's review flow instead of asking again
        MainActivity main = openMainScreen();
        // Three closed measures make the same number of moments as the ones that raised the
        // dialog.
        for (int i = 0; i < 3; i++) {
            closeMeasure(main);
        }
        // Exactly one log under the InAppReview tag counts as the review flow having started once
        // across the three moments.
        assertEquals(1, ShadowLog.getLogsForTag("InAppReview").size());
        // The latest dialog is still the like dialog, so no new prompt was shown.
        assertSame(like, ShadowDialog.getLatestDialog());
        ReviewEntity kept = new ReviewService().load();
        // Loading again from ReviewService shows what was saved: the pending flag is cleared and
        // the prompt date kept.
        assertFalse(kept.getNeedsPresentGooglePlayReview());
        assertNotNull(kept.getLastPreviewPresentDate());
    }

    /**
     * Installed four days ago, the user opens the main screen, whose cadastral map the identify
     * host serves, and closes three measures: the like/dislike dialog shows over it.
     */
    public static MainActivity askLike() throws Exception {
        // Saved before the screen opens, so the four days since install are there from the start.
        ReviewEntity installed = new ReviewEntity();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -4);
        installed.setInstallDate(date);
        new ReviewService().save(installed);

        MainActivity main = openMainScreen();
        for (int i = 0; i < 3; i++) {
            closeMeasure(main);
        }
        Dialog dialog = null;
        // Polls up to 200 times, each idle sleeping 20 ms, until a dialog exists. A wrong or
        // missing dialog fails with its description.
        for (int i = 0; i < 200 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
            idle();
        }
        assertTrue(String.valueOf(dialog), dialog instanceof MaterialDialog);
        return main;
    }

    static MainActivity openMainScreen() throws InterruptedException {
        Intent next = SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();
        return main;
    }

    /** Starts a measure and closes it, a good moment. */
    static void closeMeasure(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.frg_map_measure_button).performClick();
        main.findViewById(R.id.frg_map_measure_close).performClick();
        idle();
    }

    /** Taps the item of a dialog's list that shows the text. */
    public static void click(MaterialDialog dialog, int text) throws InterruptedException {
        idle();
        View item = find(dialog.getView(), dialog.getContext().getString(text));
        assertNotNull(item);
        ((View) item.getParent()).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Depth-first search: the first TextView with exactly this text wins, and null means none
        // matched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() throws InterruptedException {
        // Two drains with a sleep between them let work finished off the main thread post its
        // results before the second drain.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
