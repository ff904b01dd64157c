package com.zenvozo.carrymap.sdk.geodatabase.where;

/**
 * An SQL where clause; null selects everything.
 */
public class WhereClause {
    private final String sql;

    public WhereClause(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
