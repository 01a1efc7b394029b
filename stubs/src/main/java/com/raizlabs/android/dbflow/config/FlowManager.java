// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.config.FlowManager (DBFlow is served by no registry):
// loads the app's GeneratedDatabaseHolder and finds databases and model adapters by class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {

    private static volatile Context context;
    private static volatile DatabaseHolder holder;

    /** Loads the generated holder; a second call (a new context) closes the databases of the first. */
    public static synchronized void init(Context ctx) {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No GeneratedDatabaseHolder found", e);
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return context;
    }

    private static DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = holder().getDatabase(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("No database for " + databaseClass.getName());
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder().getDatabaseForTable(table);
        if (definition == null) {
            // This stub throws IllegalArgumentException for an unregistered table, and getDatabase
            // above does so for an unknown database class, where DBFlow throws its
            // InvalidDBConfiguration.
            throw new IllegalArgumentException(table.getName() + " is not a registered table");
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> table) {
        // This stub looks up only model adapters, where DBFlow falls back to model view and query
        // model adapters before failing.
        return getModelAdapter(table);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }
}
