/*
 * Declares the services behind the rate-the-app prompt. It adds to the score and passes the
 * resulting entity to a completion, saves that entity, reads the current service quality
 * synchronously, and loads the questionnaire asynchronously.
 */
package com.zenvozo.kadastr.review.interactor

import com.zenvozo.kadastr.questionary.entity.QuestionsResult
import com.zenvozo.kadastr.review.entity.ReviewEntity
import com.zenvozo.kadastr.review.entity.ReviewServiceQuality

/**
 * Score, stored state, service quality and questionnaire of the rate-the-app prompt.
 */
interface IReviewInteractor {
    fun reviewInteractorAddScore(score: Double, completion: (ReviewEntity) -> Unit)
    fun reviewInteractorSaveEntity(entity: ReviewEntity)
    fun reviewInteractorGetServiceQuality(): ReviewServiceQuality
    fun reviewInteractorLoadQuestions(completion: (QuestionsResult) -> Unit)
}
