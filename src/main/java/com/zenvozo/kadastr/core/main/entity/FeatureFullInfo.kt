/*
 * Holds the full attributes of one cadastral feature from one of two sources, kru or pkk, and
 * prefers kru wherever both are set. The cadastre number and the rows are derived on each read.
 * The IFeatureSource methods build on them: the address is looked up among the rows, the caption
 * comes from a stored favorite, and the loader is built from this object.
 */
package com.zenvozo.kadastr.core.main.entity

import com.zenvozo.kadastr.core.kru.info.KRUFeatureInfo
import com.zenvozo.kadastr.core.main.service.FavoriteService
import com.zenvozo.kadastr.core.models.identify.FullInfo
import com.zenvozo.kadastr.core.utils.FeatureParser
import java.io.Serializable

class FeatureFullInfo: Serializable, IFeatureSource {

	var kru: KRUFeatureInfo? = null
	var pkk: FullInfo? = null
	/**
	 * Falls back to the pkk feature's number, then to an empty string when neither source gives
	 * one.
	 */
	val cadastreNumber: String get() = this.kru?.cadastral_number ?: this.pkk?.feature?.cadastreNumber ?: ""
	class PKKFields {
		companion object {
			val kvartal get() = "identify_kvartal"
		}
	}
	class KRUFields {
		companion object {
			val address get() = "address"
			val parent_cadastre_number get() = "parent_cadastral_number"
			val kvartal get() = "cadastral_block"
		}
	}

	class Row (newTitle: String?, newDetail: String?, newId: String?): Serializable {
		val title = newTitle ?: ""
		val detail = newDetail ?: ""
		val id = newId ?: ""
	}

	val rows: List<Row>
		get() {
			// Each kru value becomes a row of label, stringified value and key. The pkk parse is
			// used only when kru or its values are null, and an empty list is returned when both
			// sources are absent.
			val kruAttributes = this.kru?.values?.map { Row(it.label, it.value.toString(), it.key) }
			if (kruAttributes != null) {
				return kruAttributes
			}
			return this.pkk?.feature?.let { FeatureParser.getAttributesStrings(it) } ?: ArrayList<Row>()
		}

	override fun getFeatureSourceGeoObjectLoader(): GeoObjectLoader
		{
			val typeRawValue = this.kru?.type
			// A missing or unrecognised kru type falls back to the "oks" type.
			val cadastreType = FullInfoSource.GetCadastreType(typeRawValue)?.type ?: "oks"
			val cadastreNumber = this.cadastreNumber
			val source = FullInfoSource(cadastreNumber, cadastreNumber, cadastreType)
			source.serverLoader.apply(this)
			return GeoObjectLoader(source)
		}
	override fun getFeatureSourceCadastreNumber(): String { return this.cadastreNumber }
	override fun getFeatureSourceCaption(): String
		{
			val favorite = FavoriteService().getFavoriteItem(this.cadastreNumber)
			val caption = favorite?.caption ?: ""
			// A favorite with an empty caption, or no favorite at all, shows the cadastre number
			// instead.
			return if (caption.isEmpty()) this.cadastreNumber else caption
		}
	override fun getFeatureSourceAddress(): String?
		{
			return rows.firstOrNull{ it.id == KRUFields.address }?.detail
		}
	override fun getFeatureSourceIsLatest(): Boolean
		{
			return true
		}
}
