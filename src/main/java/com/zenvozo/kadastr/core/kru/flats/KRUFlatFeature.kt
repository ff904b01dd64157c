/*
 * Adapts one flat record from the flats search to the IFeatureSource contract. The deserialized
 * type, number and address are exposed as they are, while the loader and caption are built fresh
 * on each call.
 */
package com.zenvozo.kadastr.core.kru.flats

import com.zenvozo.kadastr.core.main.entity.FlatGeoObjectLoader
import com.zenvozo.kadastr.core.main.entity.FullInfoSource
import com.zenvozo.kadastr.core.main.entity.GeoObjectLoader
import com.zenvozo.kadastr.core.main.entity.IFeatureSource
import com.zenvozo.kadastr.core.main.service.FavoriteService

import java.io.Serializable

class KRUFlatFeature: Serializable, IFeatureSource {
    var type: String? = null
    var cadastral_number: String? = null
    var address: String? = null
    var parentLoader: GeoObjectLoader? = null

    override fun getFeatureSourceGeoObjectLoader(): GeoObjectLoader {
        // The cadastral number is passed twice, once as is and once with null replaced by an empty
        // string, and the kind is always flat.
        val source = FullInfoSource(cadastral_number, cadastral_number ?: "", "flat" )
        val loader = FlatGeoObjectLoader(source)
        loader.setParentLoader(parentLoader)
        return loader
    }

    override fun getFeatureSourceCadastreNumber(): String? {
        return cadastral_number
    }

    override fun getFeatureSourceCaption(): String? {
        // A favorite's caption takes priority. With no favorite or an empty caption, the cadastral
        // number is returned instead, and it can itself be null.
        var caption = FavoriteService().getFavoriteItem(cadastral_number ?: "")?.caption ?: ""
        return caption.ifEmpty { cadastral_number }
    }

    override fun getFeatureSourceAddress(): String? {
        return address
    }

    override fun getFeatureSourceIsLatest(): Boolean {
        return true
    }
}
