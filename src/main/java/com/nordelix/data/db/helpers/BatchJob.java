package com.nordelix.data.db.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.WorkerThread;

import com.nordelix.data.db.SWDbProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.thecapitals.datalayerlib.database.base.DatabaseModel;

/**
 * A helper to quickly insert/update/delete stuff from SQLite.
 * Pass a list of {@link DatabaseModel} items through the {@link #execute} or {@link #executeSync} methods to execute their {@link ContentProviderOperation}s
 */
public class BatchJob {


    /**
     * Use this to execute a list of operations on a {@link ContentProviderClient}.
     *
     * @param provider The provider to apply the operations to.
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    @WorkerThread
    public static ContentProviderResult[] executeSync(ContentProviderClient provider, List<? extends DatabaseModel> items) throws RemoteException, OperationApplicationException {
        return executeSync(provider, items, null);
    }

    /**
     * Use this to execute a list of operations on a {@link ContentProviderClient}.
     *
     * @param provider The provider to apply the operations to.
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    @WorkerThread
    public static ContentProviderResult[] executeSync(ContentProviderClient provider, List<? extends DatabaseModel> items, List<String> columnsToIgnore) throws RemoteException, OperationApplicationException {

        // applyBatch runs on the calling thread, which is why this is a worker-thread method.
        return provider.applyBatch(getOperations(items,columnsToIgnore));
    }

    /**
     * Use this to execute a list of operations on a {@link ContentProviderClient}.
     * The actual update will be done on the internal database thread. The method will return immediately, the result of the update will be returned to the given callback
     *
     * @param provider The provider to apply the operations to.
     */
    public static void execute(final ContentProviderClient provider, final List<? extends DatabaseModel> items, final Callback callback) {
        execute(provider,items,null,callback);
    }

        /**
         * Use this to execute a list of operations on a {@link ContentProviderClient}.
         * The actual update will be done on the internal database thread. The method will return immediately, the result of the update will be returned to the given callback
         *
         * @param provider The provider to apply the operations to.
         */
    public static void execute(final ContentProviderClient provider, final List<? extends DatabaseModel> items, final List<String> columnsToIgnore, final Callback callback) {

        // Captures the caller's Looper so the result is posted back to the caller.
        // Looper.myLooper() is null on a thread without a Looper, so this must be called from a
        // looper thread such as the main thread.
        final Handler callerHandler = new Handler(Looper.myLooper());

        // The batch is queued on the database handler's thread, and this method returns before any
        // operation runs.
        SWDbProvider.getDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    // The operations are built here on the database thread, after execute has
                    // returned. The items list should therefore stay unchanged until the callback
                    // fires.
                    final ContentProviderResult[] result = provider.applyBatch(getOperations(items, columnsToIgnore));


                    // Post result to the calling thread

                    if (callback != null) {
                        callerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.done(result);
                            }
                        });
                    }

                } catch (final Exception e) {
                    // Every exception, including runtime ones from building the operations, is
                    // reported through failure. With a null callback, both the result and any
                    // failure are dropped.
                    if (callback != null) {
                        callerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.failure(e);
                            }
                        });
                    }
                }

            }
        });


    }


    /**
     * Exactly one of these methods is called, on the thread that called execute, and only when a
     * callback was given.
     */
    public interface Callback {
        public void done(ContentProviderResult[] results);
        public void failure(Exception e);
    }

    /**
     * Use this to execute a list of operations on a {@link ContentResolver}.
     *
     * @param contentResolver The content resolver to apply the operations to.
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    @WorkerThread
    public static ContentProviderResult[] executeSync(ContentResolver contentResolver, List<? extends DatabaseModel> items) throws RemoteException, OperationApplicationException {
        return executeSync(contentResolver,items,null);
    }

        /**
         * Use this to execute a list of operations on a {@link ContentResolver}.
         *
         * @param contentResolver The content resolver to apply the operations to.
         * @throws RemoteException
         * @throws OperationApplicationException
         */
    @WorkerThread
    public static ContentProviderResult[] executeSync(ContentResolver contentResolver, List<? extends DatabaseModel> items, List<String> columnsToIgnore) throws RemoteException, OperationApplicationException {

        // The whole batch goes to the provider registered under this authority.
        return contentResolver.applyBatch("com.nordelix.data.db", getOperations(items,columnsToIgnore));
    }


    /**
     * Use this to execute a list of operations on a {@link ContentResolver}.
     * The actual update will be done on the internal database thread. The method will return immediately, the result of the update will be returned to the given callback
     *
     * @param contentResolver The content resolver to apply the operations to.
     */
    public static void execute(final ContentResolver contentResolver, final List<? extends DatabaseModel> items, final Callback callback) {
        execute(contentResolver,items,null,callback);
    }

        /**
         * Use this to execute a list of operations on a {@link ContentResolver}.
         * The actual update will be done on the internal database thread. The method will return immediately, the result of the update will be returned to the given callback
         *
         * @param contentResolver The content resolver to apply the operations to.
         */
    public static void execute(final ContentResolver contentResolver, final List<? extends DatabaseModel> items, final List<String> columnsToIgnore, final Callback callback) {

        final Handler callerHandler = new Handler(Looper.myLooper());

        SWDbProvider.getDbHandler().post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Runs on the database thread, so the resolver call never blocks the caller.
                    final ContentProviderResult[] result = contentResolver.applyBatch("com.nordelix.data.db", getOperations(items,columnsToIgnore));

                    // Post result to the calling thread
                    if (callback != null) {
                        callerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.done(result);
                            }
                        });
                    }

                } catch (final Exception e) {
                    if (callback != null) {
                        callerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.failure(e);
                            }
                        });
                    }
                }

            }
        });

    }


    /**
     * Each model appends its own operations in list order, so the batch follows the order of the
     * models. One callbackMap is shared by all models in this call and then discarded. An empty
     * list gives an empty batch.
     */
    public static ArrayList<ContentProviderOperation> getOperations(List<? extends DatabaseModel> databaseModels, List<String> columnsToIgnore) {


        // The initial capacity of one operation per model is only a sizing hint, since a model may
        // add several.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(databaseModels.size());
        final HashMap<DatabaseModel, Integer> callbackMap = new HashMap<>(databaseModels.size());

        for (DatabaseModel model : databaseModels) {
            model.addAllContentOperations(callbackMap, operations, columnsToIgnore);
        }
        return operations;

    }

}
