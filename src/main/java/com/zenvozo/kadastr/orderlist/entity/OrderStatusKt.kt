@file:JvmName("OrderStatusKt")

package com.zenvozo.kadastr.orderlist.entity

// Returns the highest-ranked status found among the states, or null if none matches
fun List<OrderState>.getStatus(): OrderStatus ? {
    // This order sets the ranking. Unknown is never returned.
    val arrayList = arrayListOf(OrderStatus.Ready, OrderStatus.Error, OrderStatus.InProgress, OrderStatus.Paid, OrderStatus.New)
    arrayList.forEach { status ->
        forEach {
            if (it.state == status.name)
                return status
        }
    }

    return null
}
