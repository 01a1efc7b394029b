// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.property.Property: a typed column whose
// operators make conditions (and SET assignments) with the value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty<Property<T>>, IConditional {

    protected final Class<?> table;
    protected final NameAlias nameAlias;

    public Property(Class<?> table, String columnName) {
        this(table, new NameAlias(null, columnName));
    }

    public Property(Class<?> table, NameAlias nameAlias) {
        this.table = table;
        this.nameAlias = nameAlias;
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public Property<T> withTable() {
        return new Property<>(table, new NameAlias(FlowManager.getTableName(table), nameAlias.nameRaw()));
    }

    /**
     * Only eq and notEq are here, while DBFlow's Property also offers other comparisons such as
     * greaterThan, like and in.
     */
    public Operator eq(T value) {
        return new Operator(nameAlias, "=", value);
    }

    public Operator eq(IConditional conditional) {
        return new Operator(nameAlias, "=", conditional);
    }

    public Operator notEq(T value) {
        return new Operator(nameAlias, "!=", value);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
