/*
 * Splits a URL template at its first question mark into a base and key=value items, and rebuilds
 * the query with the first value that holds the placeholder replaced by the point as "y+x". Each
 * update call shifts both coordinates by a further 0.00001, so repeated queries use a slightly
 * moved point.
 */
package com.zenvozo.kadastr.core.server.tasks

import com.zenvozo.kadastr.core.manager.QueryItem
import com.zenvozo.kadastr.core.manager.QueryParameters

open class IdentifyQueryParameters(template: String, private val _x: Double, private val _y: Double, encode: Boolean): QueryParameters() {
    private var _encode: Boolean

    override fun getMainQuery(): String {
        val textArg = getCoordsText()

        val items = mutableListOf<QueryItem>()
        items.addAll(_items)

        // -1 means no item holds the placeholder, and the items are then joined unchanged.
        var index: Int = -1

        for (ind in items.indices) {
            val item = items[ind]
            if (item.value.source.contains(TextArg)) {
                index = ind
                break
            }
        }

        if (index >= 0) {
            val item = items[index]
            // The item is rebuilt rather than edited, so both encode flags are copied from the
            // original.
            val queryItem = QueryItem(item.key.source, item.value.source.replace(TextArg, textArg))
            queryItem.key.needsEncode = item.key.needsEncode
            queryItem.value.needsEncode = item.value.needsEncode
            items[index] = queryItem

        }

        return items.joinToString("&") { it.toQueryString() }
    }

    fun getCoordsText(): String {
        var x = _x
        var y = _y
        if (_offset != null) {
            x += _offset!!
            y += _offset!!
        }

        // With _x = 37.5, _y = 55.7 and no update, this yields "55.7+37.5".
        return "${y}+${x}"
    }

    val base: String

    private val _items: List<QueryItem>

    init {
        _encode = encode

        // A template without a question mark gives -1 here, and substring then throws.
        val quest = template.indexOf("?")
        base = template.substring(0, quest)

        _items = template.substring(quest + 1).split("&").map {
            val equals = it.indexOf("=")

            val key = it.substring(0, equals)
            val value = it.substring(equals + 1)

            val item = QueryItem(key, value)
            item.key.needsEncode = false
            // Keys are never encoded; a value is encoded only when encode is set and it holds the
            // placeholder.
            item.value.needsEncode = encode && value.contains(TextArg)

            item
        }
    }

    private var _offset: Double? = null

    override fun update() {
        _offset = (_offset ?: 0.0) + 0.00001
    }

    companion object {
        const val TextArg = "{text_arg}"
    }
}
