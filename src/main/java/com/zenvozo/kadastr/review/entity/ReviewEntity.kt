package com.zenvozo.kadastr.review.entity

import java.io.Serializable
import java.util.Calendar

/** What the rate-the-app prompt remembers: the score of good moments and its dates. */
class ReviewEntity : Serializable {
    var score: Double? = null
    var installDate: Calendar? = null
    var lastPreviewPresentDate: Calendar? = null
    var needsPresentGooglePlayReview: Boolean? = null

    companion object {
        private const val serialVersionUid = 3331L
    }
}
