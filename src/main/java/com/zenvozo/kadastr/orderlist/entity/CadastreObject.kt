/*
 * Groups the order items that share one cadastre number and keeps that number, the raw object
 * kind, the resolved icon type and the address. The type is resolved once at construction from the
 * main settings, so later settings changes do not affect it.
 */
package com.zenvozo.kadastr.orderlist.entity

import com.zenvozo.ade.core.group.Group
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.orderlist.OrderListUtils

open class CadastreObject(newCadastreNumber: String, newObjectTypeValue: String) : Group<OrderItem>() {
	open val cadastreNumber: String = newCadastreNumber
	open val objectTypeValue: String = newObjectTypeValue
	open val type: ObjectType? = GetObjectType(newObjectTypeValue)

	open var address: String = ""

	open val excerpts: ArrayList<OrderItem>
		get() = all

	enum class ObjectType() {
		parcel, building, flat;

		val imageRid: Int
			get() = when (this) {
				parcel -> R.drawable.img_object_type_parcel
				building -> R.drawable.img_object_type_building
				flat -> R.drawable.img_object_type_flat
			}
	}
	companion object {
		/**
		 * Returns null when the settings are missing, when no kind matches, or when the kind's
		 * type is not parcel, building or flat.
		 */
		fun GetObjectType(objectTypeValue: String): ObjectType? {
			val objectKinds = OrderListUtils.sharedMainSettings?.objectKinds ?: return null
			val objectType = objectKinds.firstOrNull { it.objKind == objectTypeValue } ?: return null
			return ObjectType.values().firstOrNull { it.name == objectType.type }
		}
	}
}
