/*
 * Persists one review entity as a file under the app cache through `FileSerializeService`. `setup`
 * loads or creates the entity and clears its score. It records the install date only when none is
 * stored yet.
 */
package com.zenvozo.kadastr.review.service

import android.content.Context
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.order_info.service.FileSerializeService
import com.zenvozo.kadastr.review.entity.ReviewEntity
import java.io.File
import java.util.Calendar

internal class ReviewService
    : FileSerializeService<ReviewEntity>(GetEntityPath()) {

    companion object {
        /**
         * Evaluated when the service is constructed, and it creates the review directory if it is
         * missing.
         */
        fun GetEntityPath() : String {
            val context : Context =
                    ADE.getContext()
            val cacheDir : File =
                    context.getCacheDir()
            val entityDir : File =
                    File(cacheDir, "review")
            entityDir.mkdirs()
            val entityPath =
                    entityDir.toString() + "/entity"
            return entityPath
        }
    }

    fun setup() {
        val entity: ReviewEntity =
                this.load() ?: ReviewEntity()
        // The score resets on every setup, and an existing install date is kept unchanged.
        entity.score = null
        if (entity.installDate != null) {
            this.save(entity)
            return
        }

        entity.installDate = Calendar.getInstance()
        this.save(entity)
    }
}
