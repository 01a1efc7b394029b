// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty: a column
// whose model value goes through a TypeConverter before it is bound.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class TypeConvertedProperty<T, V> extends Property<V> {

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;
    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
        super(table, columnName);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    /**
     * Only eq and notEq convert here; DBFlow's TypeConvertedProperty converts the value in every
     * comparison it builds.
     */
    @SuppressWarnings("unchecked")
    private Object dbValue(V value) {
        return convertToDB && value != null ? getter.getTypeConverter(table).getDBValue(value) : value;
    }

    @Override
    public Operator eq(V value) {
        return new Operator(nameAlias, "=", dbValue(value));
    }

    @Override
    public Operator notEq(V value) {
        return new Operator(nameAlias, "!=", dbValue(value));
    }
}
