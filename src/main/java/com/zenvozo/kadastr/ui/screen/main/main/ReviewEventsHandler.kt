package com.zenvozo.kadastr.ui.screen.main.main

import com.zenvozo.kadastr.review.interactor.ReviewInteractor
import com.zenvozo.kadastr.review.presenter.IReviewInput
import com.zenvozo.kadastr.review.presenter.ReviewPresenter
import com.zenvozo.kadastr.review.router.ReviewRouter
import com.zenvozo.kadastr.review.service.ReviewService
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

/**
 * Good moments of the user add score to the rate-the-app prompt of the review module.
 */
class ReviewEventsHandler(activity: Activity) {

    private val input: IReviewInput

    init {
        // The score starts anew with the screen; the install date is kept.
        ReviewService().setup()
        val router = ReviewRouter<Activity>()
        router.weakActivity = WeakReference(activity)
        val presenter = ReviewPresenter()
        presenter.interactor = ReviewInteractor()
        presenter.router = router
        input = presenter
    }

    fun onMeasureDidClose() {
        input.reviewInputAddScore(1.0)
    }

    fun onIdentifySuccessfulInfoDidClose() {
        input.reviewInputAddScore(1.0)
    }

    fun onShareDidComplete() {
        input.reviewInputAddScore(1.0)
    }
}
