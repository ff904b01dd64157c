/*
 * Tests the rules for the like prompt in two ways. One builds ReviewPresenter with an interactor
 * and router written here, adds one point and records whether the like question was asked. The
 * other runs the real ReviewInteractor, whose service quality follows the result of the last
 * IdentifyManager.getFullInfo call against the server.
 */
package com.zenvozo.kadastr.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.core.manager.IdentifyManager;
import com.zenvozo.kadastr.questionary.entity.QuestionsContent;
import com.zenvozo.kadastr.questionary.entity.QuestionsResult;
import com.zenvozo.kadastr.review.entity.ReviewEntity;
import com.zenvozo.kadastr.review.entity.ReviewServiceQuality;
import com.zenvozo.kadastr.review.interactor.IReviewInteractor;
import com.zenvozo.kadastr.review.interactor.ReviewInteractor;
import com.zenvozo.kadastr.review.presenter.ReviewPresenter;
import com.zenvozo.kadastr.review.router.IReviewRouter;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubserver.CadastreService;

/** The rate-the-app prompt's rules: it needs the score, days since install and since the last prompt, and a good identify service. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void thePromptNeedsTheScoreTheDaysAndAGoodService() {
        // Worked cases: score 3, installed 4 days ago, never prompted, good service asks. Score 2,
        // a bad service, or an install 2 days ago does not. A prompt 29 days ago blocks a new one,
        // and 31 days ago allows it.
        assertTrue(asks(3, 4, null, ReviewServiceQuality.Good));
        assertFalse(asks(2, 4, null, ReviewServiceQuality.Good));
        assertFalse(asks(3, 4, null, ReviewServiceQuality.Bad));
        assertFalse(asks(3, 2, null, ReviewServiceQuality.Good));
        assertFalse(asks(3, 400, 29, ReviewServiceQuality.Good));
        assertTrue(asks(3, 400, 31, ReviewServiceQuality.Good));
    }

    @Test
    public void theServiceIsGoodWhenTheFirstIdentifyHostAnsweredWithoutErrors() throws Exception {
        SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        ReviewInteractor interactor = new ReviewInteractor();
        // Quality is Bad before any identify request has been made.
        assertEquals(ReviewServiceQuality.Bad, interactor.reviewInteractorGetServiceQuality());

        new IdentifyManager().getFullInfo(1, "77:1:1001:1");
        // One successful full-info request makes it Good.
        assertEquals(ReviewServiceQuality.Good, interactor.reviewInteractorGetServiceQuality());

        // With the server failing, getFullInfo must throw IOException, and quality drops back to
        // Bad.
        stand.server.service(CadastreService.class).failing = true;
        try {
            new IdentifyManager().getFullInfo(1, "77:1:1001:1");
            fail();
        } catch (IOException expected) {
        }
        assertEquals(ReviewServiceQuality.Bad, interactor.reviewInteractorGetServiceQuality());
    }

    /** Whether a good moment of the score asks "do you like the app?" under the dates and the service. */
    private static boolean asks(double score, int installedDaysAgo, Integer promptedDaysAgo, ReviewServiceQuality quality) {
        ReviewEntity entity = new ReviewEntity();
        // Score starts one below the target because reviewInputAddScore(1) below adds one point
        // through the interactor. So the presenter sees exactly the given score.
        entity.setScore(score - 1);
        entity.setInstallDate(daysAgo(installedDaysAgo));
        entity.setLastPreviewPresentDate(promptedDaysAgo == null ? null : daysAgo(promptedDaysAgo));
        // A one-element array lets the anonymous router record the call, since captured locals
        // must be effectively final.
        boolean[] asked = {false};
        ReviewPresenter presenter = new ReviewPresenter();
        presenter.setInteractor(new IReviewInteractor() {
            @Override
            public void reviewInteractorAddScore(double add, Function1<? super ReviewEntity, Unit> completion) {
                entity.setScore(entity.getScore() + add);
                completion.invoke(entity);
            }

            @Override
            public void reviewInteractorSaveEntity(ReviewEntity saved) {
            }

            @Override
            public ReviewServiceQuality reviewInteractorGetServiceQuality() {
                return quality;
            }

            @Override
            public void reviewInteractorLoadQuestions(Function1<? super QuestionsResult, Unit> completion) {
                completion.invoke(new QuestionsResult());
            }
        });
        presenter.setRouter(new IReviewRouter() {
            @Override
            public void reviewRouterPresentLikeQuestion(Function1<? super Boolean, Unit> completion) {
                // The completion is never invoked, so no like or dislike follows and no other
                // router call is made.
                asked[0] = true;
            }

            @Override
            public void reviewRouterPresentGooglePlayReview() {
            }

            @Override
            public void reviewRouterPresentQuestinary(QuestionsContent content) {
            }
        });
        presenter.reviewInputAddScore(1);
        return asked[0];
    }

    private static Calendar daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        // A negative add moves the date back, carrying across month and year boundaries.
        date.add(Calendar.DAY_OF_MONTH, -days);
        return date;
    }
}
