// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.structure.AsyncModel: a model operation run on the
// database's background queue.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

public class AsyncModel<T extends BaseModel> {

    private final T model;

    public AsyncModel(T model) {
        this.model = model;
    }

    public void delete() {
        final DatabaseDefinition database = FlowManager.getDatabaseForTable(model.getClass());
        database.executeOnQueue(() -> model.delete(database.getWritableDatabase()));
    }
}
