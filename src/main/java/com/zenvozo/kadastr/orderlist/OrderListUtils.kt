/*
 * Static helpers for the order list: a lazily cached copy of the working main settings, parsing of
 * UTC timestamps and formatting them in the device's zone, and building a cadastre number label
 * with an optional object type icon.
 */
package com.zenvozo.kadastr.orderlist

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.DateUtils
import com.zenvozo.kadastr.core.manager.SettingsManager
import com.zenvozo.kadastr.core.models.main.Kadastrru
import com.zenvozo.kadastr.orderlist.entity.CadastreObject
import java.util.Calendar
import java.util.TimeZone

open class OrderListUtils {
    companion object {
        /**
         * Filled on the first read of sharedMainSettings; a null from SettingsManager is stored
         * but fails the non-null check, so the next read asks SettingsManager again.
         */
        private var _mainSettings: Kadastrru? = null
        val sharedMainSettings: Kadastrru?
            get() {
                run {
                    val settings = _mainSettings
                    if (settings != null) return settings
                }
                val settings = SettingsManager.getWorkingMain().kadastrru
                _mainSettings = settings
                return settings
            }

        fun getDate(dateString: String): Calendar? {
            // The pattern expects a literal T and Z, and the text is read as UTC.
            return DateUtils.stringToDate(dateString, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"))
        }

        fun getDateText(calendar: Calendar?, format: String): String? {
            if (calendar == null) return null
            // Formatting uses the device's default zone, so a UTC instant is shown as local time.
            return DateUtils.dateToString(calendar, format, TimeZone.getDefault())
        }

        fun createSpannable(cadastreNumber: String, objectType: CadastreObject.ObjectType?): Spannable {
            val drawableImageRid = objectType?.imageRid
            if (drawableImageRid != null) {
                // leading space is replaced by the object type icon
                val builder = SpannableStringBuilder(" $cadastreNumber")
                builder.setSpan(ImageSpan(ADE.getContext(), drawableImageRid), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                return builder
            }
            return SpannableStringBuilder(cadastreNumber)
        }
    }
}
