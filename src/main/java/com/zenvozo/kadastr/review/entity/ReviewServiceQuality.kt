package com.zenvozo.kadastr.review.entity

/** How the identify server has served this session. */
enum class ReviewServiceQuality {
    Good,
    Bad
}
