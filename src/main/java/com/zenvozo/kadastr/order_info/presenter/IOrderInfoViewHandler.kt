/*
 * Declares the three screen events the order-info presenter reacts to. Every argument is nullable,
 * so each handler decides what to do when the order, object, link or type is absent.
 */
package com.zenvozo.kadastr.order_info.presenter

import com.zenvozo.kadastr.order_info.entity.ExcerptFileType
import com.zenvozo.kadastr.orderlist.entity.CadastreObject
import com.zenvozo.kadastr.orderlist.entity.OrderInfo

/**
 * Events of the order-info screen, handled by its presenter.
 */
interface IOrderInfoViewHandler {
    fun orderInfoViewDidLoad(orderInfo: OrderInfo?)
    fun orderInfoViewDidLongClickOnGroup(cadastreObject: CadastreObject?)
    fun orderInfoViewDidSelectExcerptButton(url: String?, type: ExcerptFileType?)
}
