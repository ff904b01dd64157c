package com.zenvozo.kadastr.orderlist.entity

import java.io.Serializable

/** One state an order went through: an OrderStatus name and its date (yyyy-MM-dd'T'HH:mm:ss'Z'). */
class OrderState : Serializable {
	var state: String? = null
	var date: String? = null

	companion object {
		private const val serialVersionUid = 2225L
	}
}
