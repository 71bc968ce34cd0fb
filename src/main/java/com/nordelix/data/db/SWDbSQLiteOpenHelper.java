package com.nordelix.data.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import nl.thecapitals.datalayerlib.DataLayerLib;

public class SWDbSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_FILE_NAME = "swdb.db";

    /**
     * If you want to persist a change in the database, remember to add the changes to
     * {@link #onUpgrade}.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * SQL statement to create "venue" table.
     */
    public static final String SQL_CREATE_TABLE_VENUE = "CREATE TABLE IF NOT EXISTS [venue] ("

             + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER,"
             + "[nordelix_id] INTEGER," + "[facebook_page_id] TEXT,"
             + "[facebook_page_url] TEXT," + "[latitude] REAL," + "[longitude] REAL," + "[location_type] TEXT,"
             + "[cover_image_url] TEXT," + "[name] TEXT,"
             + "[address] TEXT," + "[description] TEXT,"
             + "[info_url] TEXT," + "[network_ssid] TEXT,"
             + "[network_pass] TEXT," + "[nordelix_network] TEXT,"
             + "[last_full_update] INTEGER," + "[mac_address] TEXT,"

             + "UNIQUE (id) ON CONFLICT REPLACE);";

    /**
     * SQL statement to create "log_connection_event" table.
     */
    public static final String SQL_CREATE_TABLE_LOG_CONNECTION_EVENT = "CREATE TABLE IF NOT EXISTS [log_connection_event] ("

             + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
             + "[timestamp] INTEGER,"
             + "[request_type] TEXT,"
             + "[subtype] TEXT,"
             + "[location_id] INTEGER,"
             + "[captive_url] TEXT,"
             + "[user_id] TEXT,"
             + "[install_id] TEXT"

             + ");";

    /**
     * SQL statement to create "log_scan_result" table.
     */
    public static final String SQL_CREATE_TABLE_LOG_SCAN_RESULT = "CREATE TABLE IF NOT EXISTS [log_scan_result] ("

             + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
             + "[ssid] TEXT,"
             + "[timestamp] INTEGER,"
             + "[latitude] REAL,"
             + "[longitude] REAL,"
             + "[encryption_type] TEXT,"
             + "[user_id] TEXT,"
             + "[mac_address] TEXT,"
             + "[install_id] TEXT,"
             + "[signal_strength] REAL"

             + ");";

    public static final String SQL_CREATE_TABLE_LOG_CONNECTION_EVENT_ORIGINAL = "CREATE TABLE IF NOT EXISTS [log_connection_event] ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
    "[timestamp] INTEGER,"+
    "[request_type] TEXT,"+
    "[subtype] TEXT,"+
    "[location_id] INTEGER,"+
    "[captive_url] TEXT,"+
    "[user_id] TEXT,"+
    "[install_id] TEXT"+

    ");";


    public static final String SQL_CREATE_TABLE_LOG_SCAN_RESULT_ORIGINAL = "CREATE TABLE IF NOT EXISTS [log_scan_result] ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+

    "[ssid] TEXT,"+
    "[timestamp] INTEGER,"+
    "[latitude] REAL,"+
    "[longitude] REAL,"+
    "[encryption_type] TEXT,"+
    "[user_id] TEXT,"+
    "[mac_address] TEXT,"+
    "[install_id] TEXT,"+
    "[signal_strength] REAL"+
    ");";

    /**
     * Set once by getInstance under the class lock. getInstanceOrNull reads it without locking and
     * sees null until then.
     */
    private static SWDbSQLiteOpenHelper sInstance;
    private static final String TAG = "SWDbSQLiteOpenHelper";

    private final Context mContext;

    /**
     * Use only Context.getApplicationContext().
     */
    public static synchronized SWDbSQLiteOpenHelper getInstance(Context context) {

        // Only the first caller's context is used, reduced to its application context so the
        // process-wide singleton does not keep a shorter-lived context alive.
        if (sInstance == null) {
            sInstance = newInstance(context.getApplicationContext());
        }

        return sInstance;
    }

    private static SWDbSQLiteOpenHelper newInstance(Context context) {
        // DefaultDatabaseErrorHandler deletes a corrupt database file, so the file is created
        // afresh through onCreate on the next open.
        return new SWDbSQLiteOpenHelper(context, DATABASE_FILE_NAME, null,
                DATABASE_VERSION, new DefaultDatabaseErrorHandler());
    }

    private SWDbSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private SWDbSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mContext = context;
    }

    /** {@inheritDoc} */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // Read-only connections are left alone. setForeignKeyConstraintsEnabled exists only from
        // API 16, which is also the first level at which the platform calls onConfigure.
        if (!db.isReadOnly()) {

            // enable FOREIGN KEY constraints (turned off by default!)
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(SQLiteDatabase db) {

            if (DataLayerLib.isDebug()) {
                Log.d(TAG, "onCreate");
            }

            // IF NOT EXISTS makes each statement a no-op for a table that is already there, which
            // lets onUpgrade reuse the log table statements.
            db.execSQL(SQL_CREATE_TABLE_VENUE);
            db.execSQL(SQL_CREATE_TABLE_LOG_CONNECTION_EVENT);
            db.execSQL(SQL_CREATE_TABLE_LOG_SCAN_RESULT);

    }

    /** {@inheritDoc} */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {

            // enable FOREIGN KEY constraints (turned off by default!)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }

        }
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // log used to record upgrades in case there are any errors
        Log.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

        // Switches on the starting version: from 1 the two log tables are added, while version 2
        // and later land in default and change nothing.
        switch (oldVersion) {
            case 1:

                // SQL statement to create "log_connection_event" table.
                executeUpdates(db, SQL_CREATE_TABLE_LOG_CONNECTION_EVENT);

                // SQL statement to create "log_scan_result" table.
                executeUpdates(db, SQL_CREATE_TABLE_LOG_SCAN_RESULT);

                // fall through;
            default:
                break;
        }
    }

    public static SWDbSQLiteOpenHelper getInstanceOrNull() {
        // Returns null until some caller has gone through getInstance.
        return sInstance;
    }

    /**
     * Split the given SQL on ';' and execute the statements one at a time on the given SQLiteDatabase instance.
     */
    private void executeUpdates(SQLiteDatabase db, String sql) {
        // Splitting on every ';' requires that no semicolon appears inside a quoted literal in
        // sql.
        String[] statements = sql.split(";");

        for (String statement : statements) {
            // Skips empty pieces, such as the one between two consecutive semicolons.
            if(statement != null && statement.length() > 0) {
                db.execSQL(statement);
            }
        }
    }

}
