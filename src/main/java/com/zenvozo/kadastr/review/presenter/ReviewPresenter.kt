/*
 * Decides, each time a score is added, whether to ask the user for a review. `reviewInputAddScore`
 * passes the score to the interactor, whose callback hands the stored entity to `handleEntity`.
 * That method checks the score, the service quality, the days since install and the days since the
 * last prompt. It then either opens the store review or loads questions and asks whether the user
 * likes the app. `state.didPresent` lets a presenter instance show a prompt only once, and a null
 * `interactor` or `router` turns the calls into no-ops.
 */
package com.zenvozo.kadastr.review.presenter

import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.questionary.entity.QuestionsItem
import com.zenvozo.kadastr.questionary.entity.QuestionsResult
import com.zenvozo.kadastr.review.entity.ReviewEntity
import com.zenvozo.kadastr.review.entity.ReviewServiceQuality
import com.zenvozo.kadastr.review.interactor.IReviewInteractor
import com.zenvozo.kadastr.review.router.IReviewRouter
import java.util.Calendar

internal class ReviewPresenter : IReviewInput
{
    var interactor : IReviewInteractor? = null
    var router : IReviewRouter? = null

    val state: ReviewState =
            ReviewState()

    override fun reviewInputAddScore(score: Double)
    {
        // The interactor's callback delivers the updated entity, and every check below works on
        // that entity.
        interactor?.reviewInteractorAddScore(score) { this.handleEntity(it) }
    }

    fun handleEntity(entity: ReviewEntity)
    {
        val score : Double =
                entity.score ?: 0.0

        // A missing score counts as 0.0, so an unscored entity passes only when `requiredScore` is
        // 0.0 or less.
        if (score < state.requiredScore)
        {
            return
        }

        val serviceQuality =
                interactor?.reviewInteractorGetServiceQuality() ?: ReviewServiceQuality.Bad
        if (serviceQuality != ReviewServiceQuality.Good)
        {
            return
        }

        val now : Calendar =
                Calendar.getInstance()
        // A missing install date is taken as now, so the difference is about zero and the check
        // passes only when `minimumDaysLeftFromInstall` is 0 or less.
        val installDate : Calendar =
                entity.installDate ?: Calendar.getInstance()
        val checkInstallDate : Boolean =
                this.checkDate(now, installDate, state.minimumDaysLeftFromInstall)
        if (!checkInstallDate)
        {
            return
        }

        // A null `lastPreviewPresentDate` means no prompt was shown yet, and `checkDate` returns
        // true.
        val checkPresentDate : Boolean =
                this.checkDate(now, entity.lastPreviewPresentDate, state.minimumDaysLeftFromPresent)
        if (!checkPresentDate)
        {
            return
        }

        val needsPresentGooglePlayReview : Boolean =
                entity.needsPresentGooglePlayReview ?: false
        if (needsPresentGooglePlayReview)
        {
            if (state.didPresent)
            {
                return
            }

            // Clears the score and flag and stamps the date, so the next prompt waits
            // `minimumDaysLeftFromPresent` days. It saves before routing.
            entity.score = 0.0
            entity.needsPresentGooglePlayReview = false
            entity.lastPreviewPresentDate = Calendar.getInstance()
            interactor?.reviewInteractorSaveEntity(entity)
            router?.reviewRouterPresentGooglePlayReview()
        }
        else
        {
            // Questions are loaded before the dialog so a "dislike" answer can open the
            // questionnaire at once. The result may be null.
            interactor?.reviewInteractorLoadQuestions { result ->
                this.presentLikeQuestion(result = result, entity = entity)
            }
        }
    }

    private fun presentLikeQuestion(result: QuestionsResult?, entity: ReviewEntity)
    {
        if (state.didPresent)
        {
            return
        }
        else
        {
            // Set before the dialog is shown, so further scores arriving while it is open do not
            // stack more dialogs.
            state.didPresent = true
        }

        // Every answer resets the score. Cancel (null) and dislike (false) stamp the date. Like
        // (true) only sets the flag without stamping, so the next score that passes the checks
        // takes the store review branch.
        router?.reviewRouterPresentLikeQuestion { like ->
            entity.score = 0.0

            if (like == null)
            {
                entity.lastPreviewPresentDate = Calendar.getInstance()
                interactor?.reviewInteractorSaveEntity(entity)
            }
            else if (like)
            {
                entity.needsPresentGooglePlayReview = true
                interactor?.reviewInteractorSaveEntity(entity)
            }
            else
            {
                entity.lastPreviewPresentDate = Calendar.getInstance()

                interactor?.reviewInteractorSaveEntity(entity)

                val content : QuestionsContent =
                        result?.content ?: return@reviewRouterPresentLikeQuestion

                val questions : List<QuestionsItem> =
                        content.items ?: ArrayList()
                if (questions.isEmpty())
                {
                    return@reviewRouterPresentLikeQuestion
                }

                router?.reviewRouterPresentQuestinary(content)
            }
        }
    }

    // True when no date is set or at least `days` days have passed since it.
    private fun checkDate(now: Calendar, date: Calendar?, days: Int) : Boolean
    {
        if (date == null)
        {
            return true
        }

        val nowInterval : Long =
                now.timeInMillis
        val dateInterval : Long =
                date.timeInMillis
        val diffInterval : Long =
                nowInterval - dateInterval
        val requiredInterval : Long =
                days.toLong() * 24 * 60 * 60 * 1000

        val res : Boolean =
                diffInterval >= requiredInterval
        return res
    }
}
