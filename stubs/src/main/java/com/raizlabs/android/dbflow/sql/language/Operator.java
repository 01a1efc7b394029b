// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Operator: "column op ?" with its value
// bound as a parameter, or "column op expression" against another IConditional.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {

    private final NameAlias nameAlias;
    private final String operation;
    private final Object value;

    public Operator(NameAlias nameAlias, String operation, Object value) {
        this.nameAlias = nameAlias;
        this.operation = operation;
        this.value = value;
    }

    public String columnName() {
        return nameAlias.getQuery();
    }

    public Object value() {
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(nameAlias.getQuery()).append(operation);
        if (value instanceof IConditional) {
            query.append(((IConditional) value).getQuery());
        } else {
            // This stub binds the value as a parameter, where DBFlow converts and escapes it into
            // the SQL text.
            query.append('?');
            args.add(value);
        }
    }
}
