/*
 * Fetches a parcel's geometry from the server and, if asked, from the geometry saved with its
 * favorite item. serverLoad runs the server loader first. It falls back to the cache loader only
 * when the server gives null and useCache is true. Cache reads run on a single-use background
 * executor, and the result comes back through DEMainThread.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.utils.MapServiceParser
import java.io.Serializable
import java.util.concurrent.Executors

class GeometrySource(geoObjectLoader: GeoObjectLoader) : Serializable{

    /**
     * Captured once at construction; the cache loader looks up the favorite by this value.
     */
    private val _cadastreNumber: String = geoObjectLoader.fullInfoSource.cadastreNumber

    val serverLoader: AsyncLoader<Geometry> = GeometryServerLoader(geoObjectLoader)

    // Reads the geometry stored with the favorite item, if any
    val cacheLoader: AsyncLoader<Geometry> = object :
        AsyncLoader<Geometry>() {
        override fun loadRealize(block: ((Geometry?) -> Unit)?) {
        // A new executor is made for each load and shut down in the posted runnable after the
        // callback has run.
        val service = Executors.newSingleThreadExecutor()

            service.execute {
                var res: Geometry? = null
                // FavoriteService opens its Realm on the executor's thread, so the item is read on
                // the thread that opened that instance.
                val favoriteItem =
                    FavoriteService().getFavoriteItem(_cadastreNumber)
                if(favoriteItem != null) {
                    // The stored WKB bytes are decoded in the spatial reference from
                    // MapServiceParser; with no favorite item, res stays null.
                    res = Geometry.fromWkb(Geometry.WKB(favoriteItem.geometry,
                        SpatialReference(MapServiceParser.getSpatialReference())))
                }

                // The callback runs on the main thread and gets null when nothing was stored.
                DEMainThread.getInstance().post(Runnable {
                    block?.invoke(res)
                    service.shutdownNow()
                })

            }
        }
    }

    /**
     * A server result always wins. If the server gives null and useCache is true, the result comes
     * from cacheLoader; if the server gives null and useCache is false, completion gets null.
     */
    fun serverLoad(useCache: Boolean, completion: ((Geometry?) -> Unit)?){
        serverLoader.load { geometryServer ->
            if(geometryServer != null){
                completion?.invoke(geometryServer)
            } else if(useCache){
                    cacheLoader.load(completion)
            } else {
                completion?.invoke(null)
            }
        }
    }
}
