/*
 * Keeps one loaded segment per status filter, along with the active filter and search text. It
 * also holds the page sizes for the first load (100) and for each extension (40).
 */
package com.zenvozo.kadastr.orderlist.presenter

import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.orderlist.entity.OrderListData
import com.zenvozo.kadastr.orderlist.entity.OrderStatus

open class OrderListState {
    val segments = ArrayList<OrderListData>()
    open var currentFilter: OrderStatus ?= null
    /**
     * Computed on every read, so changing currentFilter switches to another segment without
     * copying anything.
     */
    val currentSegment
        get() = getSegment(currentFilter)
    val startLimit = 100
    val extendLimit = 40
    open var searchText = ""

    open fun getSegment(status: OrderStatus ?) = segments.firstOrNull { if (status == null) it.status == null else it.status == status }

    open fun getItem(index: Int): OrderInfo ? {
        val items = currentSegment?.getItems(searchText) ?: return null
        if (index >= items.count())
            return null

        return items[index]
    }
}
