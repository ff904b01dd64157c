/*
 * Serializable identify endpoint settings whose satisfy tests a map scale against the optional
 * scale bounds.
 */
package com.zenvozo.kadastr.core.models.identify.info

import java.io.Serializable

class IdentifyModel: Serializable {
    var minScale: Double? = null
    var maxScale: Double? = null

    var url:String?=null
    var urlEncodeParams: Boolean?=null
    var outputTypes: List<String>? = null

    /**
     * A scale passes when below a positive minScale and at least a positive maxScale: with 10000
     * and 500, 1000 passes, 10000 fails.
     */
    fun satisfy(scale: Double?): Boolean {
        scale?.let { s ->
            minScale?.let { if (it > 0 && s >= it) return false }
            maxScale?.let { if (it > 0 && s < it) return false }
        }
        return true
    }
}
