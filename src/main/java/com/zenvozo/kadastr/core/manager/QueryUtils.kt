package com.zenvozo.kadastr.core.manager

class QueryUtils {
    companion object {
        // Objects asked for in one page of a search; a full page offers "show more".
        val LIMIT: Int = 10
    }
}
