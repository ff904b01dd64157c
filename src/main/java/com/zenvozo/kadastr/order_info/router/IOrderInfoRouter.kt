package com.zenvozo.kadastr.order_info.router

/**
 * Toasts and pages the order-info screen opens.
 */
interface IOrderInfoRouter {
    fun orderInfoRouterPresentToast(messageRID: Int)
    fun orderInfoRouterPresent(url: String)
}
