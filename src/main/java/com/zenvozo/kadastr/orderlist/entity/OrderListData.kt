/*
 * Holds the orders loaded for one status filter and searches them. Empty text returns every item,
 * and other text returns the items whose date, time, cadastre numbers or addresses contain it.
 */
package com.zenvozo.kadastr.orderlist.entity

open class OrderListData {
    open var items = ArrayList<OrderInfo>()
    open var requestedCount = 0
    open var allLoaded = false
    open var errorMessage: String? = null
    open var status: OrderStatus ?= null

    open fun getItems(text: String): List<OrderInfo> {
        if (text.isEmpty())
            return items

        val res = ArrayList<OrderInfo>()
        for (item in items) {
            if (check(item, text))
                res.add(item)
        }

        return res
    }

    // Case-insensitive match of the text against the order date, time and its objects' numbers and addresses
    private fun check(item: OrderInfo, text: String): Boolean {
        val lowercaseText = text.lowercase()
        val strings = ArrayList<String>()
        item.dateText ?.let { strings.add(it) }
        item.timeText ?.let { strings.add(it) }

        item.objects.forEach {
            strings.add(it.cadastreNumber)
            strings.add(it.address)
        }

        for (str in strings) {
            if (str.lowercase().contains(lowercaseText))
                return true
        }

        return false
    }

    /**
     * More pages are expected only while not all orders are loaded and the list holds at least
     * requestedCount items. For example, 100 requested with 100 held gives true, but 60 held gives
     * false.
     */
    open val hasMore
        get() = if (allLoaded)
            false
        else
            items.size >= requestedCount
}
