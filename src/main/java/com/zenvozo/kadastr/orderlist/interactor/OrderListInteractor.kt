/*
 * Implements the list interactor by forwarding both calls to the loadOrders and loadMoreOrders
 * extensions on one AccountService. The limit, data and completion pass through unchanged.
 */
package com.zenvozo.kadastr.orderlist.interactor

import com.zenvozo.kadastr.login.service.AccountService
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.orderlist.entity.OrderListData
import com.zenvozo.kadastr.orderlist.entity.OrderStatus
import com.zenvozo.kadastr.orderlist.service.loadMoreOrders
import com.zenvozo.kadastr.orderlist.service.loadOrders

import java.util.ArrayList

public class OrderListInteractor : IOrderListInteractor {
    /**
     * Created once per interactor and reused for both the first-page and the paging requests.
     */
    val service = AccountService()

    override fun orderListInteractorLoadMore(limit: Int, data: OrderListData, completion: (items: ArrayList<OrderInfo>, errorMessage: String?) -> Unit) {
        service.loadMoreOrders(limit, data, completion)
    }

    override fun orderListInteractorLoadData(limit: Int, status: OrderStatus ?, completion: (data: OrderListData) -> Unit) {
        service.loadOrders(limit, status, completion)
    }
}
