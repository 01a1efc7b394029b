// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.SQLOperator: one condition or
// assignment of a statement; it writes its SQL with a '?' for each value, and adds the values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
