// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.BaseTransformable: the part of a
// statement before its WHERE (From, Set); each query member goes through a Where without conditions.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.List;

public abstract class BaseTransformable<T> {

    protected final Class<T> table;

    BaseTransformable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    /** The statement text before WHERE, adding its values to args. */
    abstract String getQuery(List<Object> args);

    /** A SELECT (rows come back) rather than an UPDATE or DELETE. */
    abstract boolean isSelect();

    /** A SELECT COUNT(*). */
    boolean isCount() {
        return false;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public FlowCursor query() {
        return where().query();
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return where().hasData(wrapper);
    }

    public void execute() {
        where().execute();
    }

    public void execute(DatabaseWrapper wrapper) {
        where().execute(wrapper);
    }

    public AsyncQuery<T> async() {
        return where().async();
    }
}
