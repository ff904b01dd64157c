package com.zenvozo.kadastr.review.router

import com.zenvozo.kadastr.questionary.entity.QuestionsContent

/**
 * Dialogs and screens of the rate-the-app prompt.
 */
interface IReviewRouter {
    /** Completes with true (like), false (dislike) or null (cancel). */
    fun reviewRouterPresentLikeQuestion(completion: (Boolean?) -> Unit)
    fun reviewRouterPresentGooglePlayReview()
    fun reviewRouterPresentQuestinary(content: QuestionsContent)
}
