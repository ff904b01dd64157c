package com.zenvozo.kadastr.orderlist.presenter

import com.zenvozo.kadastr.orderlist.entity.OrderStatus

/**
 * Events of the order-list screen, handled by its presenter.
 */
interface IOrderListViewHandler {
    fun orderListViewDidLoad(status: OrderStatus?)
    fun orderListViewDidUnload()
    fun orderListViewNeedMore()
    fun orderListViewOnSearch(text: String)
    fun orderListViewDidAddClick()
    fun orderListViewDidSelectItem(position: Int)
}
