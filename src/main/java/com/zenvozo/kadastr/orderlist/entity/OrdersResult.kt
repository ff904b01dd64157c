/*
 * Serializable holder for a list of orders and an error code, both null until set.
 */
package com.zenvozo.kadastr.orderlist.entity

import java.io.Serializable
import java.util.ArrayList

class OrdersResult : Serializable {
    var orders: ArrayList<Order>? = null
    var errorCode: String? = null

    companion object {
        private const val serialVersionUid = 2224L
    }
}
