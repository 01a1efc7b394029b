// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.SQLite: where the query builders start.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    public static Select selectCountOf(IProperty... properties) {
        return new Select(true, properties);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static Delete delete() {
        return new Delete();
    }

    public static <T> From<T> delete(Class<T> table) {
        return delete().from(table);
    }
}
