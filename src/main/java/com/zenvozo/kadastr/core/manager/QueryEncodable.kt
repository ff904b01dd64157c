/*
 * Holds one query-string piece and returns it URL-encoded as UTF-8, or as-is once needsEncode is
 * set to false.
 */
package com.zenvozo.kadastr.core.manager

import java.net.URLEncoder

class QueryEncodable(string: String) {
    val source = string
    var needsEncode = true

    fun getString(): String {
        return if (needsEncode) {
            URLEncoder.encode(source, "UTF-8")
        } else {
            source
        }
    }
}
