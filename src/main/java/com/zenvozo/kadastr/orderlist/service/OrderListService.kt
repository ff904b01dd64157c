/*
 * Extends AccountService with two paged order requests that build a query string from a parameter
 * map, send it through retrofitApi.loadOrders and report back through a completion callback.
 * loadOrders fetches a first page into a fresh OrderListData. loadMoreOrders continues from the
 * uid of the last item already held and appends to that same OrderListData, so it needs a loaded
 * first page. Both give each item its order's states before wrapping the order in OrderInfo. A
 * missing token ends either call at once with an error message and sends no request.
 */
package com.zenvozo.kadastr.orderlist.service

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.login.service.AccountService
import com.zenvozo.kadastr.orderlist.entity.Order
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.orderlist.entity.OrderListData
import com.zenvozo.kadastr.orderlist.entity.OrderStatus
import com.zenvozo.kadastr.orderlist.entity.OrdersResult
import com.zenvozo.kadastr.orderlist.getQuery

import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the "states" filter when no single status is given: the three status names joined by
 * commas, for example "Paid,InProgress,Ready".
 */
private fun getAllStates(): String {
    return """${OrderStatus.Paid.name},${OrderStatus.InProgress.name},${OrderStatus.Ready.name}"""
}

/**
 * completion receives only the newly loaded page plus an error message or null, while data itself
 * is updated in place on success.
 */
fun AccountService.loadMoreOrders(limit: Int, data: OrderListData, completion: (ArrayList<OrderInfo>, String? /* errMessage */) -> Unit) {
    val token = AccountEntity.GetShared().tokenInfo?.token
    if (token == null) {
        completion(ArrayList(), ADE.getString(R.string.order_list_error_invalid_token))
        return
    }

    val from = data.items.lastOrNull()?.order?.uid
    // With no items yet there is nothing to page from, so completion gets an empty list, no error,
    // and data is left unchanged.
    if (from == null) {
        completion(ArrayList(), null)
        return
    }

    val params = HashMap<String, Any>()
    params.put("from", from)
    params.put("fromIncluded", false)
    params.put("token", token)
    params.put("limit", limit)
    params.put("states", data.status?.name ?: getAllStates())

    val query = params.getQuery()
    retrofitApi.loadOrders("orders?$query")
        .enqueue(object: Callback<OrdersResult> {
            override fun onFailure(call: Call<OrdersResult>, t: Throwable) {
                completion(ArrayList(), ADE.getString(R.string.order_list_error_common))
            }
            override fun onResponse(call: Call<OrdersResult>?, response: Response<OrdersResult>?) {
                // A null response or body is treated as an empty page, which below marks the list
                // as fully loaded.
                val orders = response?.body()?.orders ?: ArrayList()

                val orderInfoList = ArrayList<OrderInfo>()
                for (order in orders) {
                    // Orders with null items are passed over here but are still added as
                    // OrderInfo.
                    val items = order.items ?: ArrayList()
                    for (item in items) {
                        item.states = order.states
                    }
                    orderInfoList.add(OrderInfo(order))
                }

                data.items.addAll(orderInfoList)
                // requestedCount grows by limit even when fewer orders arrive, for example 20 then
                // 40 after a page of 7. allLoaded turns true only on an empty page, so a short
                // page still allows one more request.
                data.requestedCount += limit
                data.allLoaded = orders.isEmpty()

                completion(orderInfoList, null)
            }
        })
}

/**
 * completion always receives an OrderListData, and any error travels in its errorMessage rather
 * than in a separate argument.
 */
fun AccountService.loadOrders(limit: Int, status: OrderStatus?, completion: (OrderListData) -> Unit) {
    val token = AccountEntity.GetShared().tokenInfo?.token
    if (token == null) {
        completion(OrderListData().apply { errorMessage = ADE.getString(R.string.order_list_error_need_auth) })
        return
    }

    val params = HashMap<String, Any>()
    params.put("token", token)
    params.put("limit", limit)
    params.put("states", status?.name ?: getAllStates())

    val query = params.getQuery()
    retrofitApi.loadOrders("orders?$query")
        .enqueue(object: Callback<OrdersResult> {
            override fun onFailure(call: Call<OrdersResult>, t: Throwable) {
                completion(OrderListData().apply { errorMessage = ADE.getString(R.string.order_list_error_common) })
            }
            override fun onResponse(call: Call<OrdersResult>?, response: Response<OrdersResult>?) {
                // status and requestedCount are set before the body is checked, so the error
                // result below carries them too.
                val orderListData = OrderListData().apply {
                    this.status = status
                    requestedCount = limit
                }
                val ordersResult = response?.body()
                if (ordersResult == null) {
                    completion(orderListData.apply { errorMessage = ADE.getString(R.string.order_list_error_common) } )
                    return
                }
                val orders = ordersResult.orders
                // A body whose orders is null counts as success with no items and no error
                // message.
                if (orders == null) {
                    completion(orderListData)
                    return
                }

                for (order in orders) {
                    val items = order.items ?: ArrayList()
                    for (item in items) {
                        item.states = order.states
                    }
                    orderListData.items.add(OrderInfo(order))
                }
                completion(orderListData)
            }
        })
}

private fun testData(orders: ArrayList<Order>) {
    val prevOrder = orders.firstOrNull()
    val prevOrderItem = prevOrder?.items?.firstOrNull()
    if (prevOrderItem == null) return

    for (order in orders) {
        // nextInt(4) gives 0 to 3. Only 2 or 3 add anything, and 0..limit is inclusive, so 3 or 4
        // references to the same first item are appended to that order.
        val limit = Random().nextInt(4)
        if (limit > 1) {
            for (i in 0..limit) {
                order.items?.add(prevOrderItem)
            }
        }
    }
}
