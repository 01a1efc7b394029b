// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Set: the SET list of an UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Set<T> extends BaseTransformable<T> {

    private final List<SQLOperator> assignments = new ArrayList<>();

    Set(Update<T> update) {
        super(update.table);
    }

    public Set<T> conditions(SQLOperator... conditions) {
        assignments.addAll(Arrays.asList(conditions));
        return this;
    }

    @Override
    String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder("UPDATE ").append(FlowManager.getTableName(table)).append(" SET ");
        for (int i = 0; i < assignments.size(); i++) {
            if (i > 0) {
                query.append(',');
            }
            assignments.get(i).appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    @Override
    boolean isSelect() {
        return false;
    }
}
