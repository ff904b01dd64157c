package com.zenvozo.kadastr.order_info.interactor

import com.zenvozo.kadastr.orderlist.entity.OrderInfo

/**
 * Keeps the shown order across recreation and copies text.
 */
interface IOrderInfoInteractor {
    fun orderInfoInteractorSaveTemp(orderInfo: OrderInfo)
    fun orderInfoInteractorLoadTemp(completion: (OrderInfo?) -> Unit)
    fun orderInfoInteractorCopyText(text: String)
}
