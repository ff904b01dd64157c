/*
 * Resolves a GeoObject for the cadastre number and type held by a FullInfoSource, and when the
 * direct lookup finds nothing it climbs to parent and quarter ("kvartal") types. The public
 * loadRealize starts a chain by clearing the visited types, and load records each type before the
 * private loadRealize tries it. The private loadRealize looks in pkkFeatures first, then searches
 * on a worker thread and falls back to a favorite item. On a miss, loadFromInfo fetches full info
 * and picks the next number and type from its rows, then calls load again. Worker-thread results
 * are posted through DEMainThread, while cache hits and early exits call the block directly.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.kru.info.KRUFeatureInfoService
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.main.service.validate
import com.zenvozo.kadastr.core.manager.IdentifyManager
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult
import com.zenvozo.kadastr.core.models.identify.compounds.Feature
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import java.util.concurrent.Executors

open class GeoObjectLoader(fullInfoSource: FullInfoSource) : AsyncLoader<GeoObject>() {
    /**
     * Features already at hand: a feature whose cadastreNumber matches is turned into a GeoObject
     * without any search.
     */
    val pkkFeatures: ArrayList<Feature> = ArrayList<Feature>()
    // Cadastre types already tried while walking up to parents; cleared when a load starts and
    // once a type repeats
    @Transient
    private var _loadedCadastreTypes: ArrayList<String?>? = null


    private val _fullInfoSource = fullInfoSource
    val fullInfoSource get() = _fullInfoSource

    /**
     * Entry point from AsyncLoader; clearing first lets a new chain retry types an earlier chain
     * already visited.
     */
    override fun loadRealize(block: ((GeoObject?) -> Unit)?) {
        _loadedCadastreTypes?.clear()
        load(_fullInfoSource.cadastreNumber, _fullInfoSource.cadastreType, block)
    }

    /**
     * Tries one cadastre type and, on a miss, climbs to its parent through loadFromInfo; a
     * parentType that leads back to a type already tried ends with block(null) instead of looping.
     */
    fun load(cadastreNumber: String, cadastreType: CadastreType?, block: ((GeoObject?) -> Unit)?) {
        if (cadastreType == null) {
            block?.invoke(null)
            return
        }

        if (_loadedCadastreTypes == null) _loadedCadastreTypes = ArrayList<String?>()
        if (_loadedCadastreTypes!!.contains(cadastreType.type)) {
            block?.invoke(null)
            _loadedCadastreTypes!!.clear()
            return
        }

        _loadedCadastreTypes!!.add(cadastreType.type)

        loadRealize(cadastreNumber, cadastreType) { obj ->
            if (obj == null) {
                // GetCadastreType may give null; loadFromInfo then skips the parent check and goes
                // to the quarter lookup in the KRU branch.
                val parentCadastreType = FullInfoSource.GetCadastreType(cadastreType.parentType)
                loadFromInfo(parentCadastreType, block)
            } else {
                block?.invoke(obj)
            }
        }
    }

    fun loadFromInfo(parentCadastreType: CadastreType?, block: ((GeoObject?) -> Unit)?) {
        // Climbing happens only when the source's own type has zoomToParent set; otherwise the
        // miss is final.
        if (_fullInfoSource.cadastreType?.zoomToParent != true) return block?.invoke(null) ?: Unit

        _fullInfoSource.serverLoad(true) { info ->
            if (info == null) return@serverLoad block?.invoke(null) ?: Unit

            val rows = info.rows
            val kvartalCadastreType = FullInfoSource.GetCadastreType("kvartal")
            // Without KRU data the rows are read as PKK fields and the quarter row's detail is
            // loaded as a kvartal; a missing row gives "", which the private loadRealize answers
            // with null.
            if (info.kru == null) {
                var parentNumber = rows.firstOrNull { it.id == FeatureFullInfo.PKKFields.kvartal }?.detail
                load(parentNumber ?: "", kvartalCadastreType, block)
                return@serverLoad
            }

            var parentNumber = rows.firstOrNull { it.id == FeatureFullInfo.KRUFields.parent_cadastre_number }?.detail
            if (parentNumber == null) parentNumber = ""

            // The KRU parent number is used only if it passes the parent type's validate;
            // otherwise a quarter number is looked for instead.
            if (parentCadastreType != null && parentCadastreType.validate(parentNumber!!)) {
                load(parentNumber, parentCadastreType, block)
                return@serverLoad
            }

            getKvartalNumber(rows, parentNumber, kvartalCadastreType) { cadastreNumber ->
                load(cadastreNumber, kvartalCadastreType, block)
            }
        }
    }

    /**
     * Looks up one number: an empty number fails at once and a cached feature answers
     * synchronously; otherwise a single-thread executor runs the search and is shut down after the
     * result is posted.
     */
    private fun loadRealize(cadastreNumber: String, cadastreType: CadastreType, block: ((GeoObject?) -> Unit)?) {
        if (cadastreNumber.isEmpty()) {
            block?.invoke(null)
            return
        }

        val feature = pkkFeatures.firstOrNull { it.cadastreNumber == cadastreNumber }
       if (feature != null) {
            val obj = GeoObject.Create(feature)
            block?.invoke(obj)
            return
        }

        Executors.newSingleThreadExecutor().let { service ->
            service.execute {
                val type = cadastreType.id ?: ""
                // A type with no id skips the search, and an exception from the search also counts
                // as no result.
                var featureResult : LoadFeaturesResult? = if (type.isEmpty()) null else {
                    try { IdentifyManager().searchFeatures(cadastreNumber, type, 0) } catch (e: Exception) { null }
                }
                val feature = featureResult?.pkkFeatures?.firstOrNull()
                var obj = GeoObject.Create(feature)
                // When the search yields no object, the stored favorite item for the number is
                // used; when it does yield one, the favorite is refreshed with that object and the
                // feature's address.
                if (obj == null) {
                    obj = GeoObject.Create(FavoriteService().getFavoriteItem(cadastreNumber))
                } else {
                    FavoriteService().tryUpdateFeature(
                        cadastreNumber = cadastreNumber,
                        geoObject = obj,
                        address = feature?.address)
                }
                DEMainThread.getInstance().post { block?.invoke(obj)
                    service.shutdownNow() } } }
    }

    /**
     * Finds a quarter number, first in the given rows and otherwise by fetching KRU info for
     * parentNumber; the completion always receives a string, with "" meaning none found.
     */
    private fun getKvartalNumber(rows: List<FeatureFullInfo.Row>,
                         parentNumber: String,
                         kvartalType: CadastreType?,
                         completion: (String) -> Unit) {

        var kvartalNumber = rows.firstOrNull { it.id == FeatureFullInfo.KRUFields.kvartal }?.detail ?: ""

        if (kvartalNumber.isNotEmpty()) {
           return completion.invoke(kvartalNumber)
        }

        if (kvartalType == null) {
            completion.invoke("")
            return
        }

        loadKRU(parentNumber) { info ->
            var kvartalNumber = info?.rows?.firstOrNull {  it.id == FeatureFullInfo.KRUFields.kvartal }?.detail ?: ""

            if (kvartalNumber.isEmpty() ) {
                // If the fetched info has no quarter row, its parent cadastre number is tried as
                // the quarter.
                kvartalNumber = info?.rows?.firstOrNull { it.id == FeatureFullInfo.KRUFields.parent_cadastre_number }?.detail ?: ""
            }

            // A candidate that fails kvartalType.validate is replaced by "", which load then
            // reports as null.
            if (!kvartalType.validate(kvartalNumber)) {
               return@loadKRU completion.invoke("")
            }

            completion.invoke(kvartalNumber)
        }
    }

    /**
     * Fetches KRU info off the main thread and wraps it as the kru of a new FeatureFullInfo; an
     * empty number or an exception gives null.
     */
    private fun loadKRU(cadastreNumber: String, completion: (FeatureFullInfo?) -> Unit) {
        if (cadastreNumber.isEmpty()) {
            completion.invoke(null)
            return
        }

        Executors.newSingleThreadExecutor().let { service ->
            service.execute {
                val res = try {
                    val service = KRUFeatureInfoService(20)
                    val info = service.load(cadastreNumber)
                    FeatureFullInfo().apply {
                        kru = info
                    }
                } catch (e: Exception) { null }

                DEMainThread.getInstance().post { completion.invoke(res)
                    service.shutdownNow() } } }
    }
}
