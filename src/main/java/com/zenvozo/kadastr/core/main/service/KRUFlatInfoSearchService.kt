/*
 * Searches KRU for a flat by its cadastre number and wraps a hit as a one-element result list. The
 * trimmed number is checked against the shared flat cadastre type before any load. Every miss
 * gives an empty list: no flat type, failed validation or a non-flat result. Exceptions from the
 * load reach the caller.
 */
package com.zenvozo.kadastr.core.main.service

import com.zenvozo.kadastr.core.kru.info.KRUFeatureInfoService
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue

class KRUFlatInfoSearchService(timeout: Long) : KRUFeatureInfoService(timeout) {
    @Throws(Exception::class)
    fun search(text: String): ArrayList<FeatureResultModel>{
        val kadastrRU = IdentifyRequestQueue.GetSharedSetting()
        val cadastreType = kadastrRU.cadastreTypes.find { it.type == "flat" } ?:
        return arrayListOf()

        val pureText = text.trim()
        if(!cadastreType.validate(pureText))
            return arrayListOf()


        val model = super.load(pureText)?: return arrayListOf()

        // KRU may resolve the number to another object type; only flats are returned.
        if(model.type != "flat")
            return arrayListOf()

        val fullInfo = FeatureFullInfo().apply {
            this.kru = model
        }

        val res = LoadFeaturesResult().apply {
            this.cadastreFeatures = arrayListOf(CadastreFeature(fullInfo))
        }

        return arrayListOf(res)
    }
}
