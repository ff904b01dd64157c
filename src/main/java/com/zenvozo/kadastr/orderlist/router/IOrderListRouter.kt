package com.zenvozo.kadastr.orderlist.router

import com.zenvozo.kadastr.orderlist.entity.OrderInfo

/**
 * Toasts, pages and screens the order list opens.
 */
interface IOrderListRouter {
    fun orderListRouterPresentMessage(message: String)
    fun orderListRouterPresentCreateOrder()
    fun orderListRouterPresentOrder(orderItem: OrderInfo)
}
