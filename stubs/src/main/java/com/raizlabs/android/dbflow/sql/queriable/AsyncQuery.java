// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.queriable.AsyncQuery: runs a query on the
// database's background queue and hands its results to callbacks on the main thread; an UPDATE or DELETE
// is just run there.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.List;

public class AsyncQuery<T> {

    private final Where<T> where;
    private QueryTransaction.QueryResultSingleCallback<T> singleCallback;
    private QueryTransaction.QueryResultListCallback<T> listCallback;

    public AsyncQuery(Where<T> where) {
        this.where = where;
    }

    public AsyncQuery<T> querySingleResultCallback(QueryTransaction.QueryResultSingleCallback<T> callback) {
        singleCallback = callback;
        return this;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        listCallback = callback;
        return this;
    }

    public void execute() {
        final DatabaseDefinition database = FlowManager.getDatabaseForTable(where.getTable());
        // The QueryTransaction handed to the callbacks is an empty handle made here and does not
        // itself run the query, as DBFlow's does.
        final QueryTransaction<T> transaction = new QueryTransaction<>();
        database.executeOnQueue(() -> {
            DatabaseWrapper wrapper = database.getWritableDatabase();
            if (listCallback != null) {
                final List<T> list = where.queryList(wrapper);
                database.postToMain(() -> listCallback.onListQueryResult(transaction, list));
            }
            if (singleCallback != null) {
                final T single = where.querySingle(wrapper);
                database.postToMain(() -> singleCallback.onSingleQueryResult(transaction, single));
            }
            if (listCallback == null && singleCallback == null) {
                android.database.Cursor cursor = where.query(wrapper);
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }
}
