/*
 * Keeps one review record, adds scores to it and saves it in the background. It also rates service
 * quality from HTTP statistics for the first identify server and forwards questionnaire loading to
 * QuestionaryService. The record is loaded on first access to entity and cached, so all later
 * calls share the same instance.
 */
package com.zenvozo.kadastr.review.interactor

import android.os.AsyncTask
import com.zenvozo.carrymap.sdk.http.HTTPStatistics
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue
import com.zenvozo.kadastr.questionary.entity.QuestionsResult
import com.zenvozo.kadastr.questionary.service.QuestionaryService
import com.zenvozo.kadastr.review.entity.ReviewEntity
import com.zenvozo.kadastr.review.entity.ReviewServiceQuality
import com.zenvozo.kadastr.review.service.ReviewService
import java.net.URL

open class ReviewInteractor : IReviewInteractor {
    private var _entity: ReviewEntity? = null
    private val _questionsService = QuestionaryService()

    open val entity: ReviewEntity
        get () {
            if (_entity == null) {
                _entity = loadEntity()
            }
            return _entity!!
        }

    private fun loadEntity(): ReviewEntity {
        // A failed or empty load gives a fresh ReviewEntity, so entity is never null.
        return ReviewService().load() ?: ReviewEntity()
    }

    /**
     * IReviewInteractor implementation
     */
    override fun reviewInteractorAddScore(score: Double, completion: (ReviewEntity) -> Unit) {
        val entity = this.entity
        // A null score counts as 0: null plus 4 gives 4.0, then plus 1 gives 5.0.
        entity.score = (entity.score ?: 0.0) + score

        // The serial executor runs saves one at a time in submission order. completion below runs
        // at once, before the save has finished.
        AsyncTask.SERIAL_EXECUTOR.execute {
            ReviewService().save(entity)
        }

        completion(entity)
    }

    override fun reviewInteractorSaveEntity(entity: ReviewEntity) {
        // Replaces the cached record, so later score additions build on this one.
        _entity = entity

        AsyncTask.SERIAL_EXECUTOR.execute {
            ReviewService().save(entity)
        }
    }

    override fun reviewInteractorGetServiceQuality(): ReviewServiceQuality {
        val setting = IdentifyRequestQueue.GetSharedSetting()
        val url =  setting?.identifies?.firstOrNull()?.url

        if (url == null) return ReviewServiceQuality.Bad

        // A malformed url string makes the URL constructor throw, and that exception is not caught
        // here.
        val host = URL(url).host

        if (host == null || host.isEmpty()) return  ReviewServiceQuality.Bad

        val statistic = HTTPStatistics(host)

        val ok      = statistic.getCount(HTTPStatistics.Flag.OK)
        if (ok <= 0) return ReviewServiceQuality.Bad

        val error   = statistic.getCount(HTTPStatistics.Flag.ERROR)
        val timeout = statistic.getCount(HTTPStatistics.Flag.TIMEOUT)

        // Good needs at least one OK and no errors or timeouts at all; 10 OK with 1 timeout gives
        // Bad.
        if (error > 0 || timeout > 0) return ReviewServiceQuality.Bad

        return ReviewServiceQuality.Good
     }

    override fun reviewInteractorLoadQuestions(completion: (QuestionsResult) -> Unit) {
        _questionsService.loadQuestions(completion)
    }
}
