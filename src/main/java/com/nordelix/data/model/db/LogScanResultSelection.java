/*
 * Builds the WHERE clause for log scan result queries through chained filter methods. Each method
 * adds a condition on a column named with the table prefix from getTableName. query then sends the
 * URI, the projection, the clause and its arguments through a ContentResolver and wraps the
 * resulting Cursor in a LogScanResultCursor. Instances are pooled: acquire hands out a reset
 * selection, and release returns it to the pool.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.Pools;

import nl.thecapitals.datalayerlib.database.base.AbstractSelection;

public class LogScanResultSelection extends AbstractSelection<LogScanResultSelection> {

    /**
     * This URI defaults to the table's content URI. setUri can replace it, and acquire restores
     * the default on a recycled instance.
     */
    private Uri uri = LogScanResultColumns.CONTENT_URI;

    public LogScanResultSelection(){

    }

    public LogScanResultSelection(String table) {
        super(table);
    }

    public LogScanResultSelection(LogScanResultSelection copyFrom) {
        super(copyFrom);
        // The URI is copied here, so a copy queries the same URI as its source.
        uri = copyFrom.uri;
    }

    /**
     * The pool holds at most 100 released selections, and any released while it is full are
     * dropped. Releasing one that is already pooled makes SimplePool throw an
     * IllegalStateException.
     */
    private static final Pools.Pool<LogScanResultSelection> POOL = new Pools.SimplePool<LogScanResultSelection>(100);

    /**
     * A recycled selection is reset with initialize("", null) and gets the default URI back, as a
     * new one has.
     */
    public static LogScanResultSelection acquire(){
        LogScanResultSelection selection = POOL.acquire();
        if(selection == null) {
            selection = new LogScanResultSelection();
        } else {
            selection.initialize("", null);
            selection.uri = LogScanResultColumns.CONTENT_URI;
        }
        return selection;
    }

    @Override
    public void release(){
        // The base state is released first and the selection is pooled last. After that, acquire
        // may hand it to another caller.
        super.release();
        POOL.release(this);
    }

    @Override
    public LogScanResultSelection setTableName(String tableName){
        // The cast returns this class, so chained calls can keep using its column filter methods.
        return (LogScanResultSelection) super.setTableName(tableName);
    }

    protected String getTableName(){
        // Every filter method prefixes its column with this result. The "log_scan_result."
        // argument is passed to the base class, and the base class's rules decide the final
        // prefix.
        return super.getTableName("log_scan_result.");
    }

    public LogScanResultSelection setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public Uri uri() {
        return uri;
    }

    public LogScanResultCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        // When the provider returns no Cursor, this method returns null rather than a wrapper, so
        // callers must check for null. The wrapper keeps a reference to this selection.
        return cursor == null ? null : new LogScanResultCursor(cursor, this);
    }

    public LogScanResultCursor query(ContentResolver contentResolver, String[] projection) {
        // A null sort order leaves the row order to the provider.
        return query(contentResolver, projection, null);
    }

    public LogScanResultCursor query(ContentResolver contentResolver) {
        // This overload asks for FULL_PROJECTION rather than a null projection.
        return query(contentResolver, LogScanResultColumns.FULL_PROJECTION, null);
    }


    @Override
    public LogScanResultSelection _id(long... values){
        // The primitive ids are boxed through toObjectArray, because the base add methods take
        // object values.
        addEquals(getTableName()+ "_id", toObjectArray(values));
        return this;
    }

    /**
     * String columns get equals, Not and Like filters. Numeric columns have only equals and Not.
     */
    public LogScanResultSelection ssid(String... values){
        addEquals(getTableName()+ "ssid", values);
        return this;
    }

    public LogScanResultSelection ssidNot(String... values){
        addNotEquals(getTableName()+ "ssid", values);
        return this;
    }

    public LogScanResultSelection ssidLike(String... values){
        addLike(getTableName()+ "ssid", values);
        return this;
    }

    public LogScanResultSelection timestamp(long... values){
        addEquals(getTableName()+ "timestamp", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection timestampNot(long... values){
        addNotEquals(getTableName()+ "timestamp", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection latitude(double... values){
        addEquals(getTableName()+ "latitude", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection latitudeNot(double... values){
        addNotEquals(getTableName()+ "latitude", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection longitude(double... values){
        addEquals(getTableName()+ "longitude", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection longitudeNot(double... values){
        addNotEquals(getTableName()+ "longitude", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection encryptionType(String... values){
        addEquals(getTableName()+ "encryption_type", values);
        return this;
    }

    public LogScanResultSelection encryptionTypeNot(String... values){
        addNotEquals(getTableName()+ "encryption_type", values);
        return this;
    }

    public LogScanResultSelection encryptionTypeLike(String... values){
        addLike(getTableName()+ "encryption_type", values);
        return this;
    }

    public LogScanResultSelection userId(String... values){
        addEquals(getTableName()+ "user_id", values);
        return this;
    }

    public LogScanResultSelection userIdNot(String... values){
        addNotEquals(getTableName()+ "user_id", values);
        return this;
    }

    public LogScanResultSelection userIdLike(String... values){
        addLike(getTableName()+ "user_id", values);
        return this;
    }

    public LogScanResultSelection macAddress(String... values){
        addEquals(getTableName()+ "mac_address", values);
        return this;
    }

    public LogScanResultSelection macAddressNot(String... values){
        addNotEquals(getTableName()+ "mac_address", values);
        return this;
    }

    public LogScanResultSelection macAddressLike(String... values){
        addLike(getTableName()+ "mac_address", values);
        return this;
    }

    public LogScanResultSelection installId(String... values){
        addEquals(getTableName()+ "install_id", values);
        return this;
    }

    public LogScanResultSelection installIdNot(String... values){
        addNotEquals(getTableName()+ "install_id", values);
        return this;
    }

    public LogScanResultSelection installIdLike(String... values){
        addLike(getTableName()+ "install_id", values);
        return this;
    }

    public LogScanResultSelection signalStrength(float... values){
        // The float values are boxed to Float, just as longs and doubles are boxed elsewhere in
        // this class.
        addEquals(getTableName()+ "signal_strength", toObjectArray(values));
        return this;
    }

    public LogScanResultSelection signalStrengthNot(float... values){
        addNotEquals(getTableName()+ "signal_strength", toObjectArray(values));
        return this;
    }

}
