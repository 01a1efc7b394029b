// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.From: the table of a SELECT or DELETE.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class From<T> extends BaseTransformable<T> {

    private final Object queryBuilderBase;

    From(Object queryBuilderBase, Class<T> table) {
        super(table);
        this.queryBuilderBase = queryBuilderBase;
    }

    @Override
    String getQuery(List<Object> args) {
        String head = queryBuilderBase instanceof Select ? ((Select) queryBuilderBase).getQuery() + " " : "DELETE ";
        return head + "FROM " + FlowManager.getTableName(table);
    }

    @Override
    boolean isSelect() {
        return queryBuilderBase instanceof Select;
    }

    @Override
    boolean isCount() {
        return isSelect() && ((Select) queryBuilderBase).count;
    }
}
