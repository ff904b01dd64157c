/*
 * Holds nullable link strings to an item's PDF, HTML and XML documents.
 */
package com.zenvozo.kadastr.orderlist.entity

import java.io.Serializable

class OrderItemLinks : Serializable {
	var pdf: String? = null
	var html: String? = null
	var xml: String? = null

	companion object {
		private const val serialVersionUid = 2221L
	}
}
