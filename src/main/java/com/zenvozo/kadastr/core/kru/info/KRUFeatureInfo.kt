package com.zenvozo.kadastr.core.kru.info

import java.io.Serializable

/**
 * An object's info from the KRU service: its type ("flat", "oks", ...), number and labelled values.
 */
class KRUFeatureInfo : Serializable {
    var type: String? = null
    var cadastral_number: String? = null
    var values: List<Value>? = null

    class Value : Serializable {
        var key: String? = null
        var label: String? = null
        var value: Any? = null
    }
}
