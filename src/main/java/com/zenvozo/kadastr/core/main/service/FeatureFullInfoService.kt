/*
 * Loads a parcel's full info from PKK or from KRU. loadInfo runs loadInfoSync on a single-use
 * background thread, turns any exception into null and posts the result to the main thread.
 * loadInfoSync blocks and chooses its source by whether the cadastre type has an id.
 */
package com.zenvozo.kadastr.core.main.service

import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.kru.info.KRUFeatureInfoService
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo
import com.zenvozo.kadastr.core.manager.IdentifyManager
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import java.util.concurrent.Executors

open class FeatureFullInfoService {
    var timeout: Int? = null

    open fun loadInfo(cadastre_ID_or_Number: String, cadastreType: CadastreType?, completion: ((FeatureFullInfo?) -> Unit)?)
    {
        val service = Executors.newSingleThreadExecutor()

        service.execute {
            // Any exception, such as a non-numeric id in toInt, becomes a null result.
            val fullInfo = try { loadInfoSync(cadastre_ID_or_Number,cadastreType) } catch (e: Exception) { null }

            DEMainThread.getInstance().post(Runnable {
                completion?.invoke(fullInfo)
                service.shutdownNow()
            })
        }
    }

    open fun loadInfoSync(cadastre_ID_or_Number: String, cadastreType: CadastreType?): FeatureFullInfo?{
        if(cadastreType == null)
            return null

        // Types with an id are loaded from PKK, the others from KRU
        cadastreType.id?.also {
            // If the id is present but PKK returns null, also still yields the id, so the KRU
            // branch is skipped and the method returns null.
            IdentifyManager()
                .getFullInfo(it.toInt(), cadastre_ID_or_Number)
                ?.also { pkkInfo ->
                    return FeatureFullInfo().apply {
                        this.pkk = pkkInfo
                    }
                }
        }?:run {
            // Reached only when the cadastre type has no id.
            KRUFeatureInfoService(20).load(cadastre_ID_or_Number)?.also {kruInfo ->
                return FeatureFullInfo().apply {
                    this.kru = kruInfo
                }
            }
        }

        return null
    }
}
