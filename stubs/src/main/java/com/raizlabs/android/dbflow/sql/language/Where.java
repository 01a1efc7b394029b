// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Where: the WHERE, ORDER BY and LIMIT of a
// statement, and the members that run it on android.database.sqlite with its values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final BaseTransformable<T> whereBase;
    private final OperatorGroup operatorGroup = OperatorGroup.clause();
    private final List<String> orderBys = new ArrayList<>();
    private int limit = -1;

    Where(BaseTransformable<T> whereBase, SQLOperator... conditions) {
        this.whereBase = whereBase;
        operatorGroup.andAll(conditions);
    }

    public Where<T> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBys.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    public Class<T> getTable() {
        return whereBase.getTable();
    }

    /** The statement text; its values are added to args in the order of their '?'. */
    public String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(whereBase.getQuery(args));
        if (operatorGroup.size() > 0) {
            // This stub writes all conditions inside one pair of parentheses, as in "WHERE (a=?
            // AND b=?)", where DBFlow writes them without outer parentheses.
            query.append(" WHERE ");
            operatorGroup.appendConditionToQuery(query, args);
        }
        if (!orderBys.isEmpty()) {
            query.append(" ORDER BY ").append(android.text.TextUtils.join(",", orderBys));
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        return query.toString();
    }

    boolean isSelect() {
        return whereBase.isSelect();
    }

    private DatabaseWrapper writable() {
        return FlowManager.getWritableDatabaseForTable(getTable());
    }

    public FlowCursor query() {
        return query(writable());
    }

    /** Rows of a SELECT; an UPDATE or DELETE is run and gives null. */
    public FlowCursor query(DatabaseWrapper wrapper) {
        if (!isSelect()) {
            execute(wrapper);
            return null;
        }
        List<Object> args = new ArrayList<>();
        String sql = getQuery(args);
        return wrapper.rawQuery(sql, args);
    }

    public List<T> queryList() {
        return queryList(writable());
    }

    public List<T> queryList(DatabaseWrapper wrapper) {
        List<T> list = new ArrayList<>();
        FlowCursor cursor = query(wrapper);
        if (cursor != null) {
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(getTable());
            try {
                while (cursor.moveToNext()) {
                    T model = adapter.newInstance();
                    adapter.loadFromCursor(cursor, model);
                    list.add(model);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public T querySingle() {
        return querySingle(writable());
    }

    public T querySingle(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(getTable());
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(args));
        try {
            statement.bindAll(args);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        if (whereBase.isCount()) {
            return count(wrapper) > 0;
        }
        FlowCursor cursor = query(wrapper);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean hasData() {
        return hasData(writable());
    }

    public long executeUpdateDelete(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(args));
        try {
            statement.bindAll(args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public long executeUpdateDelete() {
        return executeUpdateDelete(writable());
    }

    public void execute(DatabaseWrapper wrapper) {
        executeUpdateDelete(wrapper);
    }

    public void execute() {
        execute(writable());
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
