/*
 * Holds a feature's ID, extent and optional center together with its cadastre type, built either
 * from a pkk feature or from a favorite item. The ID and center are given out only to callers that
 * pass the matching type key, while the extent and type key are open to all. Both factories return
 * null when no extent is available.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.core.models.favorite.FavoriteItem
import com.zenvozo.kadastr.core.models.identify.compounds.Center
import com.zenvozo.kadastr.core.models.identify.compounds.Extent
import com.zenvozo.kadastr.core.models.identify.compounds.Feature
import com.zenvozo.kadastr.core.models.identify.info.CadastreType
import com.zenvozo.kadastr.core.server.tasks.IdentifyRequestQueue
import java.io.Serializable

open class GeoObject private constructor(private val _cadastreID: String, private val _geoData: GeoData, val cadastreType: CadastreType?): Serializable {
	open class GeoData(newExtent: Extent, newCenter: Center?): Serializable {
		val extent = newExtent
		val center = newCenter

		companion object {
			fun Create(extent: Extent?, center: Center?): GeoData? {
				if (extent == null) { return null }
				return GeoData(extent, center)
			}
		}
	}

	val cadastreTypeKey get() = cadastreType?.type ?: ""
	val extent get() = this._geoData.extent
	fun getCenter(forCadastreType: String?): Center? {
		if (!this.validate(forCadastreType)) { return null }
		return this._geoData.center
	}

	fun getCadastreID(forCadastreType: String?): String? {
		if (!this.validate(forCadastreType)) { return null }
		return this._cadastreID
	}

	// Data is only handed out for the cadastre type this object was created with
	private fun validate(forCadastreType: String?): Boolean {
		// An object with no cadastre type rejects every request, so getCenter and getCadastreID
		// then return null.
		val type = this.cadastreType?.type ?: return false
		return (forCadastreType == type)
	}

	companion object {
		fun Create(pkkFeature: Feature?): GeoObject? {
			val cadastreID = pkkFeature?.id ?: return null
			val geoData = GeoData.Create(pkkFeature.extent, pkkFeature.center) ?: return null
			// The type is found by comparing the feature's typeId as text with each setting's id;
			// no match leaves the type null.
			val cadastreType = IdentifyRequestQueue.GetSharedSetting().cadastreTypes.firstOrNull { it.id == pkkFeature.typeId.toString()}
			return GeoObject(cadastreID, geoData, cadastreType)
		}

		fun Create(favoriteItem: FavoriteItem?): GeoObject? {
			if (favoriteItem == null) { return null }
			val extent = favoriteItem.extent?.getPKK()
			val center = favoriteItem.centerPoint?.getPKK()
			val geoData = GeoData.Create(extent, center) ?: return null
			// A favorite without an ID still yields an object, but its type is null, so its ID and
			// center can never be read back.
			val cadastreID = favoriteItem.cadastreID ?: ""
			val cadastreType: CadastreType? =
				if (cadastreID.isEmpty()) { null }
				else { IdentifyRequestQueue.GetSharedSetting().cadastreTypes.firstOrNull { it.type == favoriteItem.cadastreTypeKey } }
			return GeoObject(cadastreID, geoData, cadastreType)
		}
	}
}
