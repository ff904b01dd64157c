/*
 * Relates a cadastre type to the shared identify models that list it in outputTypes; satisfy
 * passes when the scale is null or when any of those models accepts it.
 */
@file:JvmName("IdentifyTaskKt")

package com.zenvozo.kadastr.core.server.tasks

import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import com.zenvozo.kadastr.core.models.identify.info.IdentifyModel

fun satisfy(cadastreType: CadastreType, scale: Double?): Boolean {
    if (scale == null) {
        return true
    }

    val models = getIdentifyModels(cadastreType)

    return models.any { it.satisfy(scale) }
}

fun getIdentifyModels(cadastreType: CadastreType): List<IdentifyModel> {
    val shared = IdentifyRequestQueue.GetSharedSetting()
    return (shared.identifies ?: listOf()).filter { (it.outputTypes ?: listOf()).contains(cadastreType.type) }
}
