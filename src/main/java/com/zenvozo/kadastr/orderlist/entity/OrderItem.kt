/*
 * A serializable order line for one cadastre number: price, excerpt kind and caption, address,
 * object kind, document links and its own states.
 */
package com.zenvozo.kadastr.orderlist.entity

import java.io.Serializable
import java.util.ArrayList

class OrderItem : Serializable {
	var amount: Double? = null
	var currency: String? = null
	var cadNum: String? = null
	var excerptTypeCaption: String? = null
	var excerptType: String? = null
		set(value: String?) {
			field = value
		}
	var address: String? = null
	var objectType: String? = null
	var urls: OrderItemLinks? = null
	var states: ArrayList<OrderState>? = null

	companion object {
		private const val serialVersionUid = 2222L
	}

	fun getType(): ExcerptType? {
		// Null when excerptType is unset or names neither rights nor info.
		val value = excerptType ?: return null
		return ExcerptType.values().firstOrNull { it.name == value }
	}
}
