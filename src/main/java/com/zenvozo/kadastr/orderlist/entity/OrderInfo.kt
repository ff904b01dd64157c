/*
 * Adapts one Order into a row of the order list. At construction its items are grouped into
 * cadastre objects, which feed the title, detail text and excerpt icons. Status, date and time are
 * read from the order on every call. Date and time are null when creationDate is missing or
 * getDate returns null.
 */
package com.zenvozo.kadastr.orderlist.entity

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.orderlist.OrderListUtils
import com.zenvozo.kadastr.orderlist.view.IOrderListItem

open class OrderInfo(newOrder: Order) : IOrderListItem {
	open val order: Order = newOrder
	/**
	 * Built once, so changes to order.items made afterwards are not reflected.
	 */
	open val objects: ArrayList<CadastreObject> = parseObjects(newOrder)

	open val status: OrderStatus
		get() = order.states?.getStatus() ?: OrderStatus.Unknown

	open val dateText: String?
		get() {
			val date = order.creationDate ?: return null
			return OrderListUtils.getDateText(OrderListUtils.getDate(date), "dd.MM.yyyy")
		}

	open val timeText: String?
		get() {
			val date = order.creationDate ?: return null
			return OrderListUtils.getDateText(OrderListUtils.getDate(date), "HH:mm:ss")
		}

	// groups order items by cadastre number
	private fun parseObjects(order: Order): ArrayList<CadastreObject> {
		val objects = ArrayList<CadastreObject>()
		val orderItems = order.items ?: return objects
		for (orderItem in orderItems) {
			// This is a linear search, and items with a null cadNum are all grouped under one
			// empty number.
			var orderObject = objects.firstOrNull { it.cadastreNumber == orderItem.cadNum }
			if (orderObject != null) {
				orderObject.add(orderItem)
				continue
			}
			orderObject = CadastreObject(orderItem.cadNum ?: "", orderItem.objectType ?: "")
			orderObject.add(orderItem)
			// Address and object kind come from the first item for each number; values on later
			// items are ignored.
			orderObject.address = orderItem.address ?: ""

			objects.add(orderObject)
		}
		return objects
	}

	override fun getOrderListItemTitle(): Spannable {
		// The title is capped at one object: 0 objects give empty text, 1 gives its number, and 3
		// give the first number followed by ",...(3)".
		val objectsCount = if (objects.size <= 1) objects.size else 1

		val spannable = SpannableStringBuilder()
		for (index in 0..(objectsCount - 1)) {
			val cadObject = objects[index]

			if (index != 0)
				spannable.append(", ")
			spannable.append(OrderListUtils.createSpannable(cadObject.cadastreNumber, cadObject.type))
		}
		if (objects.size > 1)
			spannable.append(",...(" + objects.size + ")")

		return spannable
	}

	override fun getOrderListItemStatusBitmap(): Bitmap? = status.image

	override fun getOrderListItemDateText(): String? = dateText

	override fun getOrderListItemTimeText(): String? = timeText

	override fun getOrderListItemDetailText(): String? {
		val excerpts = ArrayList<OrderItem>()
		for (o in objects)
			excerpts.addAll(o.excerpts)
		// Excerpts are counted across all objects, so a single object with two items already shows
		// the multi string.
		if (excerpts.size > 1)
			return ADE.getString(R.string.order_list_multi)

		return objects.firstOrNull()?.address
	}

	/**
	 * Returns icons of distinct excerpt types in order of first appearance; unknown types and
	 * missing bitmaps are skipped.
	 */
	override fun getOrderListItemExcerptBitmaps(): MutableList<Bitmap> {
		val excerptTypes = ArrayList<ExcerptType>()
		for (o in objects) {
			for (e in o.excerpts) {
				val type = e.getType()
				if (type == null || excerptTypes.contains(type))
					continue
				excerptTypes.add(type)
			}
		}

		val bitmaps = ArrayList<Bitmap>()
		for (type in excerptTypes) {
			val bitmap = ADE.getBitmap(type.imageRid)
			if (bitmap != null)
				bitmaps.add(bitmap)
		}
		return bitmaps
	}
}
