package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Selects the rows of a query (where clause) and the fields to return (none named: all).
 */
public class QueryFilter {
    private WhereClause whereClause;
    private final List<Field> fields = new ArrayList<>();

    public void setWhereClause(WhereClause whereClause) {
        this.whereClause = whereClause;
    }

    public WhereClause getWhereClause() {
        return whereClause;
    }

    public void addFields(Field[] fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public List<Field> getFields() {
        return fields;
    }
}
