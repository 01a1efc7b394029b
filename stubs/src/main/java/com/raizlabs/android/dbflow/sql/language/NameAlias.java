// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.NameAlias: a column name, optionally
// qualified by its table.
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {

    private final String tableName;
    private final String name;

    public NameAlias(String tableName, String name) {
        this.tableName = tableName;
        this.name = name;
    }

    /** The bare name, without quotes. */
    public String nameRaw() {
        return name;
    }

    public String name() {
        return "`" + name + "`";
    }

    public String tableName() {
        return tableName;
    }

    public String getQuery() {
        return tableName != null ? tableName + "." + name() : name();
    }
}
