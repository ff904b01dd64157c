package com.zenvozo.kadastr.review.presenter

/**
 * When the prompt may show: the score to reach, days since install and since the last prompt.
 */
class ReviewState {
    val requiredScore: Double = 3.0
    val minimumDaysLeftFromInstall: Int = 3
    val minimumDaysLeftFromPresent: Int = 30
    var didPresent: Boolean = false
}
