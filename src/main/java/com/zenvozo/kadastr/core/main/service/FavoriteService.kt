/*
 * Reads and updates favorite items kept in Realm, keyed by cadastre number. Each instance opens
 * the default Realm when created and holds it until close. Lookups go through the companion
 * functions, which work on any Realm passed in. The update methods return without writing when the
 * input is null or empty or no favorite exists for the number. Otherwise each writes inside one
 * Realm transaction, so only numbers already saved as favorites are ever changed.
 */
package com.zenvozo.kadastr.core.main.service

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo
import com.zenvozo.kadastr.core.main.entity.GeoObject
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem
import com.zenvozo.kadastr.core.utils.FavoritesParser
import com.zenvozo.kadastr.core.utils.FeatureParser
import io.realm.Realm
import java.io.IOException

class FavoriteService {
    /**
     * Realm instances are bound to the thread that opened them, so each service must be used on
     * the thread that created it.
     */
    private val _realm: Realm = Realm.getDefaultInstance()

    companion object{
        fun GetFavoriteItemByFeature(realm: Realm, feature: CadastreFeature?): FavoriteItem? {
            return GetFavoriteItemByCadastreNumber(realm, feature?.cadastreNumber)
        }

        fun GetFavoriteItemByCadastreNumber(realm: Realm, cadastreNumber: String?): FavoriteItem? {
            // Returns the first match or null; a null cadastre number is passed to equalTo as is.
            return realm.where(FavoriteItem::class.java).equalTo("cadastreNumber", cadastreNumber).findFirst()
        }
    }

    /**
     * Closes this service's Realm; the service and the items it returned are no longer usable.
     */
    fun close() {
        _realm.close()
    }

    fun getFavoriteItem(cadastreNumber: String): FavoriteItem? {
        return GetFavoriteItemByCadastreNumber(_realm, cadastreNumber)
    }

    /**
     * Null when no favorite exists or it has no stored full info.
     */
    fun getFeatureFullInfo(cadastreNumber: String): FeatureFullInfo?{
        return getFavoriteItem(cadastreNumber)?.fullInfoSourceData
    }

    fun tryUpdateGeometry(cadastreNumber: String, geometry: Geometry?){
        if(geometry == null){
            return
        }

        // Only existing favorites are updated; nothing is created here.
        val favoriteItem = getFavoriteItem(cadastreNumber) ?:
        return

        _realm.executeTransaction {
            try {
                // If encoding throws IOException, the catch leaves the stored geometry unchanged
                // and the transaction still commits; a null WKB result sets it to null.
                val wkb = geometry.toWkb()
                favoriteItem.geometry = wkb?.data
            } catch (e: IOException) {
            }
        }
    }

    fun tryUpdateFeature(cadastreNumber: String?, geoObject: GeoObject?, address: String?){
        // Null and empty numbers both return here, so the !! below cannot throw.
        if((cadastreNumber ?: "").isEmpty()){
            return
        }

        val favoriteItem = getFavoriteItem(cadastreNumber!!) ?:
        return

        _realm.executeTransaction {
            // A null or empty address leaves the stored address unchanged.
            if((address ?: "").isNotEmpty()){
                favoriteItem.address = address
            }

            if(geoObject == null){
                return@executeTransaction
            }

            // The type key already stored on the favorite selects which id and center to take from
            // geoObject. Null results leave those fields as they were, while the extent is always
            // overwritten.
            val cadastreTypeKey = favoriteItem.cadastreTypeKey

            geoObject.getCadastreID(cadastreTypeKey)?.also {
                favoriteItem.cadastreID = it
            }

            geoObject.getCenter(cadastreTypeKey)?.also {
                favoriteItem.center = FavoritesParser.createFavoritePoint(it)
            }

            favoriteItem.extent = FavoritesParser.createFavoriteExtent(geoObject.extent)
        }
    }

    fun tryUpdateFullInfo(cadastreNumber: String, fullInfo: FeatureFullInfo?){
        if(fullInfo == null){
            return
        }

        val favoriteItem = getFavoriteItem(cadastreNumber) ?:
        return

        _realm.executeTransaction {
            try {
                favoriteItem.fullInfoSourceData = fullInfo
            } catch (e: IOException) {
            }

            // Without a PKK feature, only fullInfoSourceData is saved. Otherwise the id, address,
            // type key, extent and center are all overwritten from the feature.
            val feature = fullInfo.pkk?.feature ?:
            return@executeTransaction

            favoriteItem.cadastreID = feature.id
            favoriteItem.address = feature.address
            favoriteItem.cadastreTypeKey = feature.typeName
            favoriteItem.extent = FavoritesParser.createFavoriteExtent(feature.extent)
            favoriteItem.center = FavoritesParser.createFavoritePoint(feature.center)

            // Computed from the type key written just above, so this must stay after that
            // assignment.
            favoriteItem.updateTime  = FeatureParser.getFavoritesUpdateTimeByTypeName(favoriteItem.cadastreTypeKey)
        }
    }
}
