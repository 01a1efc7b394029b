// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.SQLiteType: the column types of SQLite.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT, BLOB
}
