// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.structure.database.DatabaseStatement: a compiled
// statement (android's SQLiteStatement) with its values bound as parameters.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * This stub is a class over SQLiteStatement, whereas DBFlow's DatabaseStatement is an interface;
 * the stub also lacks its simpleQueryForString, execute and bindBlob methods.
 */
public class DatabaseStatement {

    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindStringOrNull(int index, String value) {
        if (value != null) {
            statement.bindString(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    /** Binds each value with its own type, from index 1. */
    public void bindAll(List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            DatabaseWrapper.bind(statement, i + 1, values.get(i));
        }
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
