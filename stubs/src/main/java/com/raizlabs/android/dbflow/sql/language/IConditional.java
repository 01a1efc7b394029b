// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.IConditional: an expression (such as a
// column) that a condition can compare against instead of a value.
package com.raizlabs.android.dbflow.sql.language;

public interface IConditional {
    String getQuery();
}
