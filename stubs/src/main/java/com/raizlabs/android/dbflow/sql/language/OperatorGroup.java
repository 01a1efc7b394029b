// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.OperatorGroup: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator operator) {
        conditions.add(operator);
        return this;
    }

    public OperatorGroup andAll(SQLOperator... operators) {
        conditions.addAll(Arrays.asList(operators));
        return this;
    }

    public int size() {
        return conditions.size();
    }

    /**
     * Joins every condition with AND; DBFlow's OperatorGroup can also join them with OR.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('(');
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                query.append(" AND ");
            }
            conditions.get(i).appendConditionToQuery(query, args);
        }
        query.append(')');
    }
}
