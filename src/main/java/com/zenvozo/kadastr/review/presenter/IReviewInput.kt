package com.zenvozo.kadastr.review.presenter

/** Good moments of the user, fed to the rate-the-app prompt. */
interface IReviewInput {
    fun reviewInputAddScore(score: Double)
}
