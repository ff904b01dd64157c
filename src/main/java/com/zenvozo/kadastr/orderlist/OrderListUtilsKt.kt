/*
 * Joins map entries as key=value pairs split by '&': {a=1, b=2} gives a=1&b=2, in HashMap
 * iteration order, and an empty map gives empty text.
 */
@file:JvmName("OrderListUtilsKt")

package com.zenvozo.kadastr.orderlist

fun HashMap<String, Any>.getQuery(): String {
    val params = StringBuilder()
    for (entry in this.entries) {
        params.append(entry.key + "=" + entry.value.toString() + "&")
    }
    // drop the trailing '&'
    if (params.isNotEmpty())
        params.replace(params.length - 1, params.length, "")
    return params.toString()
}
