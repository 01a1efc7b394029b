// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.structure.BaseModel: a model that saves, inserts,
// updates, deletes, checks and loads itself through the adapter registered for its class.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class BaseModel {

    @SuppressWarnings("unchecked")
    ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    private DatabaseWrapper writable() {
        return FlowManager.getWritableDatabaseForTable(getClass());
    }

    public boolean save() {
        return save(writable());
    }

    public boolean save(DatabaseWrapper wrapper) {
        return getModelAdapter().save(this, wrapper);
    }

    /**
     * Unlike DBFlow's BaseModel, this stub has no insert, update or load overloads that take a
     * DatabaseWrapper.
     */
    public long insert() {
        return getModelAdapter().insert(this, writable());
    }

    public boolean update() {
        return getModelAdapter().update(this, writable());
    }

    public boolean delete() {
        return delete(writable());
    }

    public boolean delete(DatabaseWrapper wrapper) {
        return getModelAdapter().delete(this, wrapper);
    }

    public boolean exists() {
        return exists(writable());
    }

    public boolean exists(DatabaseWrapper wrapper) {
        return getModelAdapter().exists(this, wrapper);
    }

    public void load() {
        getModelAdapter().load(this, writable());
    }

    public AsyncModel<BaseModel> async() {
        return new AsyncModel<>(this);
    }
}
