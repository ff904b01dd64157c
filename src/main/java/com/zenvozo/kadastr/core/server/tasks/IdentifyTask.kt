/*
 * Runs identify queries for a map point and delivers the results on the main thread. The instance
 * load keeps the shared identify models that accept the current scale, runs the static load for
 * each on a cached thread pool, and collects the answers in main-thread posts, calling completion
 * once every model has answered. cancelTask marks trackCancel, and the next response to arrive
 * then stops the pool instead of being collected. favoriteIdentify searches favorites stored in
 * Realm for polygons that contain the point. startTypes picks the cadastre types whose identify
 * models all share the lowest maxScale.
 */
package com.zenvozo.kadastr.core.server.tasks

import android.os.Handler
import android.os.Looper
import com.zenvozo.ade.core.Result
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.manager.QueryService
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem
import com.zenvozo.kadastr.core.models.identify.FeatureResultModel
import com.zenvozo.kadastr.core.models.identify.IdentifyResultModel
import com.zenvozo.kadastr.core.models.identify.LoadFeaturesResult
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import com.zenvozo.kadastr.core.models.identify.info.IdentifyModel
import com.zenvozo.kadastr.core.server.IdentifyRetrofitAPI
import com.zenvozo.kadastr.core.utils.FavoritesParser
import io.realm.Realm
import io.realm.RealmResults
import retrofit2.Call
import java.util.concurrent.Executors

class IdentifyTask : ICancellableTask {
    companion object {
        /**
         * An empty or null url throws before any request. Only features whose type key is in
         * outputTypes are kept, so a null outputTypes list keeps none. urlEncodeParams counts as
         * true when null.
         */
        fun load(point: GeoPoint, model: IdentifyModel): FeatureResultModel {
            val template = model.url ?: ""

            if (template.isEmpty()) {
                throw Exception()
            }

            val queryParameters = IdentifyQueryParameters(template, point.x, point.y, model.urlEncodeParams ?: true)

            val service = QueryService(queryParameters.base)

            val data = service.loadQuery(queryParameters, object : QueryService.ICallBuilder<IdentifyResultModel> {
                override fun createCall(api: IdentifyRetrofitAPI, query: String, headers: Map<String, String>): Call<IdentifyResultModel> {
                    return api.identifyFeatures("?$query", headers)
                }
            })

            val cadastreFeatures = data.cadastreFeatures

            val outputTypes = model.outputTypes ?: listOf()

            val featureResultModel = LoadFeaturesResult()
            featureResultModel.cadastreFeatures = cadastreFeatures.filter { outputTypes.contains(it.cadastreTypeKey) }
            return featureResultModel
        }

        /**
         * Skips favorites that are deleted, whose type is not among the shared cadastre types or
         * fails the scale check, that have no geometry, or that are not polygons containing the
         * point. Hits are grouped by type key and returned in the order of the shared
         * cadastreTypes list, one result per type with at least one hit.
         */
        fun favoriteIdentify(point: GeoPoint, scale: Double?): ArrayList<FeatureResultModel> {
            val realm = Realm.getDefaultInstance()


            val all: RealmResults<FavoriteItem> = realm.where(FavoriteItem::class.java).findAll()

            val foundFeatures = arrayListOf<CadastreFeature>()

            val features = hashMapOf<String, ArrayList<CadastreFeature>>()


            val shared = IdentifyRequestQueue.GetSharedSetting()
            val cadastreTypes = shared.cadastreTypes ?: listOf()

            all.forEach {
                if (FavoritesParser.isFavoriteDeleted(it)) {
                    return@forEach
                }

                val cadastreType = cadastreTypes.firstOrNull { ct -> ct.type == it.cadastreTypeKey } ?: return@forEach
                if (satisfy(cadastreType, scale) == false) {
                    return@forEach
                }

                val geometry = it.geometry ?: return@forEach
                val wkb = Geometry.WKB(geometry, SpatialReference(102100))
                val geom = Geometry.fromWkb(wkb)

                if (geom.type != Geometry.Type.POLYGON || TopologicalOperator.isInsidePolygon(geom, point) == false) {
                    return@forEach
                }

                foundFeatures.add(CadastreFeature(it))

                val key = foundFeatures.last().cadastreTypeKey
                features[key] = features[key] ?: arrayListOf<CadastreFeature>()
                features[key]!!.add(foundFeatures.last())
            }

            // The favorites are read and wrapped into CadastreFeature before the Realm is closed.
            realm.close()

            val featureResults = arrayListOf<FeatureResultModel>()

            cadastreTypes.forEach {
                val ft = features[it.type] ?: arrayListOf<CadastreFeature>()
                if (ft.isEmpty()) {
                    return@forEach
                }
                val featureResultModel = LoadFeaturesResult()
                featureResultModel.cadastreFeatures = ft
                featureResults.add(featureResultModel)
            }

            return featureResults
        }
    }

    /**
     * When true, a cancelled load reports one error to completion; otherwise cancellation is
     * silent.
     */
    var callForCancel = false
    /**
     * After a load completes or is cancelled this pool is shut down, so any later execute on it is
     * rejected.
     */
    val executor = Executors.newCachedThreadPool()

    var trackCancel = TrackCancel()

    fun load(point: GeoPoint, mapState: MapState?, completion: (Result<ArrayList<FeatureResultModel>>) -> Unit) {
        val shared = IdentifyRequestQueue.GetSharedSetting()
        // Without a map state the scale passed to satisfy is null.
        val identifies = (shared.identifies ?: listOf()).filter { it.satisfy(mapState?.planarScale) }

        // These are read and written only inside main-thread posts.
        var loadedCount = 0
        var cancelReported = false

        val list = arrayListOf<FeatureResultModel>()

        identifies.forEach {
            executor.execute {
                // A failed query yields null, which still counts toward loadedCount, so one
                // failing model does not hold back completion.
                val featureResult: FeatureResultModel? = if (trackCancel.isContinue()) {
                    try {
                        load(point, it)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }

                Handler(Looper.getMainLooper()).post {
                    // After a cancel, the first response to arrive stops the pool. An error is
                    // reported once, and only when callForCancel is set.
                    if (trackCancel.isContinue() == false) {
                        executor.shutdownNow()
                        if (callForCancel && !cancelReported) {
                            cancelReported = true
                            completion(Result(Exception()))
                        }
                        return@post
                    }

                    featureResult?.let {
                        // Results are added in arrival order, not in model order.
                        list.add(it)
                    }

                    loadedCount += 1
                    // Example: with three models of which one fails, the third response calls
                    // completion with a list of two.
                    if (loadedCount != identifies.count()) {
                        return@post
                    }

                    executor.shutdownNow()
                    completion(Result(list))
                }
            }
        }
    }

    /**
     * Running queries are not interrupted here; the pool is stopped by the next response that
     * arrives.
     */
    override fun cancelTask() {
        trackCancel.cancel()
    }

    /**
     * sortedBy puts a null maxScale first, and null is then read as 0. Example: models with
     * maxScale 500 and 2000 give max 500; a type served only by the 500 model is returned, while a
     * type served by both, or by no model, is not.
     */
    fun startTypes(): List<CadastreType> {
        val shared = IdentifyRequestQueue.GetSharedSetting()
        val cadastreTypes = shared.cadastreTypes ?: listOf()

        val model = (shared.identifies ?: listOf()).sortedBy { it.maxScale }.firstOrNull()
        val max = model?.maxScale ?: 0

        var result = arrayListOf<CadastreType>()

        cadastreTypes.forEach {
            var zero = false
            var nonZero = false

            getIdentifyModels(it).forEach {
                if ((it.maxScale ?: 0) == max) {
                    zero = true
                } else {
                    nonZero = true
                }

                // Once both flags are set the type cannot qualify, so the remaining models are
                // skipped.
                if ((zero && nonZero) == true) {
                    return@forEach
                }
            }

            if (zero && !nonZero) {
                result.add(it)
            }
        }

        return result
    }
}
