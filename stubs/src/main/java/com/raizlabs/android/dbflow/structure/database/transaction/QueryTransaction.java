// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction:
// here only the handle an async query passes to its result callbacks.
package com.raizlabs.android.dbflow.structure.database.transaction;

import java.util.List;

/**
 * This class holds no query and runs nothing, unlike DBFlow's QueryTransaction.
 */
public class QueryTransaction<T> {

    public interface QueryResultSingleCallback<T> {
        void onSingleQueryResult(QueryTransaction transaction, T tResult);
    }

    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction transaction, List<T> tResult);
    }
}
