/*
 * Builds one key=value query pair, with key and value each encoded on their own through
 * QueryEncodable.
 */
package com.zenvozo.kadastr.core.manager

class QueryItem (key: String, value: String) {
    val key = QueryEncodable(key)
    val value = QueryEncodable(value)

    fun toQueryString(): String {
        return "${key.getString()}=${value.getString()}"
    }
}
