/*
 * Declares paged loading of orders. A first load by limit and optional status yields the list
 * data. Later pages are loaded from that data and returned as new items with a nullable error
 * message.
 */
package com.zenvozo.kadastr.orderlist.interactor

import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.orderlist.entity.OrderListData
import com.zenvozo.kadastr.orderlist.entity.OrderStatus

/**
 * Loads the user's orders page by page.
 */
interface IOrderListInteractor {
    fun orderListInteractorLoadMore(limit: Int, data: OrderListData, completion: (items: ArrayList<OrderInfo>, errorMessage: String?) -> Unit)
    fun orderListInteractorLoadData(limit: Int, status: OrderStatus?, completion: (data: OrderListData) -> Unit)
}
