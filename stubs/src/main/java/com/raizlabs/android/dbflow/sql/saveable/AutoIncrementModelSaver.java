// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver: an insert leaves
// out an unset (0) id so that SQLite picks one, and writes the new id back into the model.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = getModelAdapter();
        Number id = adapter.getAutoIncrementingId(model);
        boolean hasId = id != null && id.longValue() > 0;
        DatabaseStatement statement = wrapper.compileStatement(hasId ? adapter.getCompiledStatementQuery() : adapter.getInsertStatementQuery());
        try {
            if (hasId) {
                adapter.bindToStatement(statement, model);
            } else {
                adapter.bindToInsertStatement(statement, model);
            }
            // Unlike DBFlow's AutoIncrementModelSaver, no model-change notification is sent after
            // the insert.
            long newId = statement.executeInsert();
            if (newId > -1) {
                adapter.updateAutoIncrement(model, newId);
            }
            return newId;
        } finally {
            statement.close();
        }
    }
}
