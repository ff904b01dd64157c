/*
 * Reaches the dislike path through ReviewTest.askLike and checks the questionnaire's texts, its
 * multiple choice and Send. Send is asynchronous, so the server's recorded answers are polled up
 * to 200 times with 25 ms sleeps, about five seconds. After that the help fragment container must
 * be empty.
 */
package com.zenvozo.kadastr.questionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.review.ReviewTest;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.AccountService;

/** "Dislike" opens the server's questionnaire; Send delivers the chosen items and closes it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionaryTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void dislikeOpensTheQuestionnaireAndSendDeliversTheChosenItems() throws Exception {
        MainActivity main = ReviewTest.askLike();
        ReviewTest.click((MaterialDialog) ShadowDialog.getLatestDialog(), R.string.review_dislike);
        shadowOf(Looper.getMainLooper()).idle();

        // The header and detail texts are the questionnaire the server sent.
        assertEquals("Что вам не понравилось?", ((TextView) main.findViewById(R.id.frg_questionary_header_text)).getText().toString());
        ListView list = main.findViewById(R.id.frg_questionary_list);
        assertEquals("Отметьте всё, что подходит", ((TextView) list.findViewById(R.id.frg_questionary_detail)).getText().toString());
        // The count includes the detail row, which sits at position 0, so 5 means four choice
        // rows.
        assertEquals(5, list.getCount());
        // the rows follow the detail header, which chooses nothing; several may be chosen
        list.performItemClick(null, 0, 0);
        // Two clicks land on choices: position 1 here and position 4 below.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 4, 0);
        main.findViewById(R.id.frg_questionary_header_send).performClick();
        for (int i = 0; i < 200 && stand.server.service(AccountService.class).questionaryAnswers().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // Three clicks give one submission of two answers. Position 0 adds nothing, and positions
        // 1 and 4 give slow and other, in row order.
        assertEquals(Collections.singletonList(Arrays.asList("slow", "other")), stand.server.service(AccountService.class).questionaryAnswers());
        // After Send the questionnaire's fragment has been removed from the help container.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.act_main_help_fragment));
    }
}
