/*
 * Loads the geometry of the cadastre object by first resolving its GeoObject through the given
 * GeoObjectLoader, then fetching the shape on a worker thread using the object's extent. The
 * fetched geometry is also saved to favorites before it is posted to the main thread. The loader's
 * task id and a TrackCancel are kept so cancelRealize can stop both stages.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.manager.GeometryLoader
import java.util.concurrent.Executors

class GeometryServerLoader(geoObjectLoader: GeoObjectLoader) : AsyncLoader<Geometry>() {

    private val _geoObjectLoader = geoObjectLoader
    /**
     * Type and number are read once, at construction, from the loader's FullInfoSource.
     */
    private val _cadastreType = geoObjectLoader.fullInfoSource.cadastreType
    private val _cadastreNumber = geoObjectLoader.fullInfoSource.cadastreNumber
    @Transient
    private var _trackCancel: TrackCancel? = null
    @Transient
    private var _pkkTaskID: String? = null

    override fun loadRealize(block: ((Geometry?) -> Unit)?) {
        if (_geoObjectLoader == null) return block?.invoke(null) ?: Unit
        // The returned id identifies this request to the GeoObjectLoader and is what cancelRealize
        // passes to its cancel.
        _pkkTaskID = _geoObjectLoader.load { obj ->
            if (obj == null) return@load block?.invoke(null) ?: Unit

            if (_cadastreType == null) return@load block?.invoke(null) ?: Unit
            // GeometryLoader needs the object's ID for this type; a missing or empty ID ends with
            // null.
            val cadastreID = obj.getCadastreID(_cadastreType.type) ?: ""
            if (cadastreID.isEmpty()) return@load block?.invoke(null) ?: Unit
            // Created once and then reused, so a single cancel reaches any fetch that uses it.
            if (_trackCancel == null) _trackCancel = TrackCancel()

            Executors.newSingleThreadExecutor().let { service ->
                service.execute {
                   val res = GeometryLoader.getGeometry(cadastreID, _cadastreType.type, obj.extent, _trackCancel)
                    // The service's Realm is opened on this pool thread, so it is closed here.
                    FavoriteService().apply {
                        tryUpdateGeometry(
                            cadastreNumber = _cadastreNumber,
                            geometry = res)
                        close()
                    }

                    DEMainThread.getInstance().post {
                        block?.invoke(res)
                        service.shutdownNow()
                    } } } }
    }

    override fun cancelRealize() {
        _trackCancel?.cancel()
        // If no loader task id was recorded, only the geometry fetch is cancelled.
        _geoObjectLoader?.cancel(_pkkTaskID ?: return)
    }
}
