/*
 * Serializable configuration entry, picked by its type from the working identify settings.
 * getLayerDefs turns paramWhere into a filter for one cadastre ID and maps each listed layer ID to
 * it.
 */
package com.zenvozo.kadastr.core.models.identify.info

import com.zenvozo.kadastr.core.manager.SettingsManager

import java.io.Serializable

class HighlightModel : Serializable {
    var type = ""

    var vectorization: VectorizationModel? = null
    var dpi: Int? = null
    var paramWhere: String?=null
    var layerIds: List<Int>? = null

    val layerIdsArray: IntArray get(){
        val list = layerIds?: emptyList()
        return list.toIntArray()
    }

    var urlSelect: String?=null

    fun getLayerDefs(cadastreID: String): HashMap<Int, String>{
        val layerDefs = HashMap<Int, String>()
        layerIds?.forEachIndexed { i, id ->
            layerDefs[id] = String.format(paramWhere?:"",cadastreID)
        }
        return layerDefs
    }

    companion object {
        fun get(cadastreType: String): HighlightModel? {
            // Returns the first entry whose type matches, or null if none does.
            return SettingsManager.getWorkingIdentify()
                .kadastrru
                .highlight.firstOrNull { it.type == cadastreType }
        }
    }
}
