// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.structure.database.transaction.Transaction: runs an
// ITransaction inside a database transaction on the database's background queue, then calls its
// success or error callback on the main thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class Transaction {

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Success successCallback;
    private final Error errorCallback;

    Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
        successCallback = builder.successCallback;
        errorCallback = builder.errorCallback;
    }

    public void execute() {
        databaseDefinition.executeOnQueue(this::executeSync);
    }

    /**
     * This always runs inside a database transaction and always posts callbacks to the main
     * thread; DBFlow's Builder can turn either off with shouldRunInTransaction and
     * runCallbacksOnSameThread.
     */
    public void executeSync() {
        try {
            databaseDefinition.executeTransaction(transaction);
            if (successCallback != null) {
                databaseDefinition.postToMain(() -> successCallback.onSuccess(this));
            }
        } catch (final Throwable error) {
            if (errorCallback == null) {
                throw new RuntimeException("An exception occurred while executing a transaction", error);
            }
            databaseDefinition.postToMain(() -> errorCallback.onError(this, error));
        }
    }

    public static final class Builder {
        final ITransaction transaction;
        final DatabaseDefinition databaseDefinition;
        Success successCallback;
        Error errorCallback;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder success(Success successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        public Builder error(Error errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }

        public void execute() {
            build().execute();
        }
    }
}
