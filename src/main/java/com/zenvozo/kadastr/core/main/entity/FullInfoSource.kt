/*
 * Fetches a feature's full info for one cadastre number, either from the server or from stored
 * favorites. serverLoader queries the service with the current timeout and passes each result on
 * to favorites. cacheLoader reads the favorite on a background thread and answers on the main
 * thread. serverLoad chains the two and falls back to the cache only when asked.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.account.decommon.async_loader.AsyncLoader
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.main.service.FeatureFullInfoService
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue
import java.io.Serializable
import java.util.concurrent.Executors

class FullInfoSource(val cadastre_ID_or_Number: String?, val cadastreNumber: String, cadastreTypeString: String?): Serializable {

	@Transient
	private var _service: FeatureFullInfoService? = null
	var timeout = 30
	val cadastreType = GetCadastreType(cadastreTypeString)

	companion object {
		// Returns null when the type string matches none of the shared settings' cadastre types.
		fun GetCadastreType(type: String?): CadastreType? {
			val sharedSettings = IdentifyRequestQueue.GetSharedSetting()
			return sharedSettings.cadastreTypes.firstOrNull{it.type == type}
		}
	}

	// Reads the stored favorite info on a background thread and delivers it on the main thread
	val cacheLoader = object : AsyncLoader<FeatureFullInfo>() {
		override fun loadRealize(block: ((FeatureFullInfo?) -> Unit)?) {
			val executor = Executors.newSingleThreadExecutor()
			executor.execute {
				val featureInfo = FavoriteService().getFeatureFullInfo(this@FullInfoSource.cadastreNumber)
				DEMainThread.getInstance().post {
					block?.invoke(featureInfo)
					executor.shutdownNow()
				}
			}
		}

	}

	val serverLoader = object : AsyncLoader<FeatureFullInfo>() {
		override fun loadRealize(block: ((FeatureFullInfo?) -> Unit)?) {
			val cadastreId = this@FullInfoSource.cadastre_ID_or_Number ?: ""
			// A missing or empty ID completes with null without contacting the service.
			if (cadastreId.isEmpty()) {
				block?.invoke(null)
				return
			}
			this@FullInfoSource.loadRealize(cadastreId, block)
		}
	}


	// Loads from the server with a shorter timeout when the cache may be used as a fallback
	fun serverLoad(useCache: Boolean, completion: ((FeatureFullInfo?) -> Unit)?) {
		val oldTimeout = this.timeout
		// For example, with useCache true the timeout is 10 and a null server result goes on to
		// cacheLoader. With false the timeout is 30 and null is passed straight through.
		this.timeout = if (useCache) 10 else 30
		this.serverLoader.load{info -> if (info != null) { completion?.invoke(info) } else if(useCache) { cacheLoader.load(completion) } else { completion?.invoke(null) } }
		this.timeout = oldTimeout
	}

	private fun loadRealize(cadastreId: String, completion: ((FeatureFullInfo?) -> Unit)?) {
		// The service is created lazily, and again after deserialization because the field is
		// transient. The timeout is copied on every call so the value set by serverLoad reaches
		// it.
		if (_service == null) { _service = FeatureFullInfoService() }
		_service?.timeout = this.timeout
		_service?.loadInfo(cadastreId, cadastreType) { info ->
			completion?.invoke(info)
			// The caller is answered before the result is written back to favorites.
			FavoriteService().tryUpdateFullInfo(this.cadastreNumber, info)
		}
	}




}
