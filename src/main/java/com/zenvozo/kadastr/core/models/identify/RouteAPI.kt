/*
 * Lists two navigation apps and, for each, gives a caption string resource, an event name, a view
 * Intent that builds a route to a point, and a store Intent for the app's page. getIntent first
 * projects the point to WGS84, then writes latitude and longitude into that app's own URI scheme.
 */
package com.zenvozo.kadastr.core.models.identify

import android.content.Intent
import android.net.Uri

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.kadastr.R

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

enum class RouteAPI {
    yandex, dva_gis;

    val captionRID: Int
        get() = when (this) {
            yandex -> R.string.route_yandex
            dva_gis -> R.string.route_dva_gis
        }

    val logEvent: String
        get() = when (this) {
            yandex -> "route_yandex"
            dva_gis -> "route_2gis"
        }

    fun getIntent(point: GeoPoint?): Intent? {
        // projects the point in place to WGS84
        point?.project(SpatialReference.wgs84())
        // A null point yields no Intent.
        if (point == null) return null

        val lat = point.y
        val lng = point.x

        // Fixing the decimal separator to '.' keeps locales that use ',' from breaking the URI;
        // the patterns below have no grouping, so the grouping separator never appears.
        val otherSymbols = DecimalFormatSymbols(Locale.getDefault())
        otherSymbols.decimalSeparator = '.'
        otherSymbols.groupingSeparator = '.'

        val intent: Intent
        val uri = when (this) {
            yandex -> {
                // Two decimals: latitude 55.7558 becomes 55.76.
                val formatter = DecimalFormat("#0.00", otherSymbols)
                Uri.parse("yandexnavi://build_route_on_map?lat_to=${formatter.format(lat)}&lon_to=${formatter.format(lng)}")
            }
            dva_gis -> {
                val formatter = DecimalFormat("#0.000000", otherSymbols)
                // This scheme takes longitude first, with six decimals: 37.6173 becomes 37.617300.
                Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/${formatter.format(lng)},${formatter.format(lat)}")

            }
        }

        intent = Intent(Intent.ACTION_VIEW, uri)
        // Only the Yandex Intent is bound to a package; the 2GIS one is resolved by its scheme
        // alone.
        if (this == yandex) intent.setPackage("ru.yandex.yandexnavi")

        return intent
    }

    /**
     * Opens the app's store page through a market URI.
     */
    fun getMarketIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val str = when(this){
            yandex -> "market://details?id=ru.yandex.yandexnavi"
            dva_gis -> "market://details?id=ru.dublgis.dgismobile"
        }
        intent.data = Uri.parse(str)
        return intent
    }

}
