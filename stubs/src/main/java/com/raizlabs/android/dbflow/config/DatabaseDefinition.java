// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.config.DatabaseDefinition over android.database.sqlite:
// opens the database, creates the tables, runs the migrations by version, and runs transactions
// synchronously or on one background queue with callbacks on the main thread.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SQLiteOpenHelper openHelper;
    private DatabaseWrapper wrapper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract Class<?> getAssociatedDatabaseClassFile();

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> list = migrationMap.get(version);
        if (list == null) {
            migrationMap.put(version, list = new ArrayList<>());
        }
        list.add(migration);
    }

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            openHelper = new SQLiteOpenHelper(FlowManager.getContext(), getDatabaseFileName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // As in DBFlow: the tables, then the migrations of version 0 (the version
                    // reads 0 while the database is being created).
                    DatabaseWrapper database = new DatabaseWrapper(db);
                    createTables(database);
                    runMigrations(database, -1, 0);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseWrapper database = new DatabaseWrapper(db);
                    createTables(database);
                    runMigrations(database, oldVersion, newVersion);
                }
            };
            wrapper = new DatabaseWrapper(openHelper.getWritableDatabase());
        }
        return wrapper;
    }

    private void createTables(DatabaseWrapper database) {
        // This stub creates every adapter's table, while DBFlow skips adapters whose
        // createWithDatabase() is false and then creates the model views, which this stub has none
        // of.
        for (ModelAdapter adapter : modelAdapters.values()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    private void runMigrations(DatabaseWrapper database, int oldVersion, int newVersion) {
        // Only Migration classes run in this stub; DBFlow also runs each version's .sql migration
        // files found in the app's assets.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            List<Migration> list = migrationMap.get(version);
            if (list != null) {
                for (Migration migration : list) {
                    migration.onPreMigrate();
                    migration.migrate(database);
                    migration.onPostMigrate();
                }
            }
        }
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Runs work on this database's background queue, in the order given. */
    public void executeOnQueue(Runnable work) {
        queue.execute(work);
    }

    /** Hands a callback to the main thread. */
    public void postToMain(Runnable callback) {
        mainHandler.post(callback);
    }

    synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = null;
        wrapper = null;
        queue.shutdown();
    }
}
