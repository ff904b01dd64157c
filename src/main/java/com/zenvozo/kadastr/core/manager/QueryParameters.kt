/*
 * Base for query builders: subclasses supply the main query and an update hook, and modify can
 * record a key whose epoch-millisecond time getQuery appends as one more parameter, unencoded. The
 * extra parameter appears only after modify has been called with a non-empty key.
 */
package com.zenvozo.kadastr.core.manager

import java.util.Calendar

abstract class QueryParameters {
    abstract fun getMainQuery():String
    abstract fun update()

    private var _modifyingKey: String?=null
    private var _timestamp: Long?=null

    fun getQuery(): String{
        var query = getMainQuery()

        val key = _modifyingKey?:""
        val ts = _timestamp

        if (key.isNotEmpty() && ts!=null)
            // Main query "a=1", key "r" and ts 1000 give "a=1&r=1000"; an empty main query gives
            // just "r=1000".
            query += (if (query.isNotEmpty()) "&" else "") + "$key=$ts"

        return query
    }

    fun modify(randomKey: String?, needsUpdate: Boolean){

        if (needsUpdate) update()

        val key = randomKey ?:""
        // A null or empty key leaves any earlier key and timestamp in place.
        if (key.isNotEmpty()){
            _modifyingKey = key
            _timestamp = Calendar.getInstance().timeInMillis
        }
    }
}
