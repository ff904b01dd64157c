/*
 * Wraps one cadastral feature built from any IFeatureSource. It copies the number, address and
 * caption once, and wires a geo object loader to the geometry and full-info sources. Most
 * properties are recomputed on each read from whatever those loaders already hold, so they are
 * null until loading has finished. The type key taken from full info selects the ID and the center
 * within the loaded geo object. loadParentID requests full info from the server and extracts the
 * parent ID, and syncLoadParentID wraps that for blocking use.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.models.identify.compounds.Center
import com.zenvozo.kadastr.core.models.identify.compounds.Extent
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import com.zenvozo.kadastr.core.models.identify.info.Plan
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue
import com.zenvozo.kadastr.core.utils.FeatureParser

import java.io.Serializable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

open class CadastreFeature (
        featureSource: IFeatureSource
): Serializable {
    val cadastreNumber: String?
    val address: String?
    var caption: String?
    
    val geoObjectLoader: GeoObjectLoader

    val geometrySource: GeometrySource

    val fullInfoSource: FullInfoSource

    init {
        cadastreNumber = featureSource.getFeatureSourceCadastreNumber()
        address = featureSource.getFeatureSourceAddress()
        caption = featureSource.getFeatureSourceCaption()

        geoObjectLoader = featureSource.getFeatureSourceGeoObjectLoader()
        geometrySource = GeometrySource(geoObjectLoader)
        fullInfoSource = geoObjectLoader.fullInfoSource

        // This runs on every construction with whatever the geo object loader holds at that
        // moment, which may be null.
        FavoriteService().tryUpdateFeature(cadastreNumber, geoObjectLoader.loaded, address)
    }

    val pkkID: String?
        get() {
            val geo = geoObjectLoader.loaded ?: return null
            // Before full info arrives, the type key is empty, so the ID is looked up under an
            // empty type.
            return geo.getCadastreID(cadastreTypeKey)
        }

    val cadastreType: CadastreType?
        get() = fullInfoSource.cadastreType

    val cadastreTypeKey: String
        get() = cadastreType?.type ?: ""

    val extent: Extent?
        get() {
            val geo = geoObjectLoader.loaded ?: return null
            return geo.extent
        }

    val center: Center?
        get() {
            val geo = geoObjectLoader.loaded ?: return null
            return geo.getCenter(cadastreTypeKey)
        }

    /**
     * This is true only when loading has finished and there is still no center for the current
     * type key. A loader that is still running or has not started gives false.
     */
    val coordinatesAreEmpty: Boolean
        get() = geoObjectLoader.loadState == AsyncLoader.LoadState.loaded && center == null

    /**
     * Server data wins over cached data, and the choice is made on every read. The result is null
     * when neither has loaded.
     */
    val fullInfo: FeatureFullInfo?
        get() = fullInfoSource.serverLoader.loaded ?:
                fullInfoSource.cacheLoader.loaded

    val geometry: com.zenvozo.carrymap.sdk.geometry.Geometry?
        get() = geometrySource.serverLoader.loaded ?:
                geometrySource.cacheLoader.loaded

    val ownGeoObject: GeoObject?
        get() {
            val geoObject = geoObjectLoader.loaded
            // The loaded geo object counts as this feature's own only when it has an ID for this
            // feature's type key.
            return if (geoObject?.getCadastreID(cadastreTypeKey) != null) geoObject else null
        }

    val plan: Plan?
        get() {
            // The shared identify settings are read on each access. With no settings or no
            // matching type, the plan is null.
            val allPlansArray = IdentifyRequestQueue.GetSharedSetting()?.plan ?: emptyList()
            return allPlansArray.firstOrNull { it.type == cadastreTypeKey }
        }

    fun shouldHaveParentPlan(): Boolean {
        val plan = this.plan
        // This is true for two or more plan properties. No plan, or a plan without properties,
        // gives false.
        return (plan?.properties ?: emptyList()).size > 1
    }

    fun loadParentID(completion: (String?) -> Unit) {
        val cadastreType = this.cadastreType
        val pkkID = this.pkkID
        // Without a type or an ID, no request is made, and completion runs immediately on the
        // calling thread.
        if (cadastreType == null || pkkID == null) {
            completion(null)
            return
        }

        fullInfoSource.serverLoad(true) { full: FeatureFullInfo? ->
            val parentField = cadastreType.parentField
            val pkkFeature = full?.pkk?.feature
            var parentID: String? = null
            if (pkkFeature != null && parentField != null) {
                // Quotes are stripped from the field value. A value found here, even an empty one,
                // skips the row fallback below.
                parentID = FeatureParser.getFieldValue(pkkFeature, parentField).replace("\"", "")
            }
            // Fall back to the parent cadastre number row of the full info
            if (parentID == null) {
                parentID = full?.rows?.firstOrNull { it.id == FeatureFullInfo.KRUFields.parent_cadastre_number }?.detail
            }
            completion(parentID)
        }
    }

    // Blocks the calling thread until the parent ID has been loaded
    @Throws(InterruptedException::class, ExecutionException::class)
    fun syncLoadParentID(): String? {
        // The callback writes this value and the task reads it. Submitting the task after the
        // write makes the read see the result.
        var parentID: String? = null
        // The task reads parentID only when it runs, which happens after the callback has set it.
        val task = FutureTask {
            parentID
        }
        val service = Executors.newSingleThreadExecutor()
        loadParentID { result ->
            parentID = result
            // Submitting the task is what lets task.get return. Until the callback fires, the task
            // is never run.
            service.submit(task)
        }
        // This waits indefinitely if the completion is never invoked.
        // Each call creates its own executor, so it is shut down here, also when the wait fails.
        return try { task.get() } finally { service.shutdownNow() }
    }
}
