/*
 * A serializable order record holding its items, state history, creation timestamp text and uid,
 * all nullable and set from outside.
 */
package com.zenvozo.kadastr.orderlist.entity

import java.io.Serializable
import java.util.ArrayList

class Order : Serializable {
	var items: ArrayList<OrderItem>? = null
	var states: ArrayList<OrderState>? = null
	var creationDate: String? = null
	var uid: String? = null

	companion object {
		private const val serialVersionUid = 2223L
	}
}
