/*
 * Builds the ContentValues row that is written to the log scan result content URI, either copied
 * from a LogScanResult object or filled field by field through chained put methods. Instances are
 * recycled through a static pool: a caller takes one with aquire, fills it, uses values() or
 * update(), and then hands it back with release(). After release() the instance may be handed to
 * another caller at any time. Each column is addressed by its snake_case table name, so
 * LogScanResult's encryptionType is stored under "encryption_type".
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.util.Pools;

import java.util.List;

import nl.thecapitals.datalayerlib.database.base.AbstractContentValues;

public class LogScanResultContentValues extends AbstractContentValues {

    @Override
    public Uri uri() {
        // This fixed content URI is the target of every update() call made through this class.
        return LogScanResultColumns.CONTENT_URI;
    }

    /**
     * The pool holds at most 10 released instances, and any further instance released while it is
     * full is dropped. Releasing an instance that is already in the pool makes SimplePool throw an
     * IllegalStateException.
     */
    private static final Pools.Pool<LogScanResultContentValues> POOL = new Pools.SimplePool<LogScanResultContentValues>(10);

    /**
     * This method takes a pooled instance when one is available and otherwise creates a new one.
     * It does no reset of its own, so the caller gets whatever state release() left in the
     * instance.
     */
    public static LogScanResultContentValues aquire(){
        LogScanResultContentValues instance = POOL.acquire();

        if(instance == null){
            instance = new LogScanResultContentValues();
        }
        return instance;
    }

    public static LogScanResultContentValues aquire(LogScanResult item){
        LogScanResultContentValues instance = POOL.acquire();
        if(instance == null){
            instance = new LogScanResultContentValues(item);
        }else{
            // On a recycled instance, setValues overwrites all nine data columns, but it leaves
            // any previous _id in place when item._id is 0.
            instance.setValues(item);
        }
        return instance;
    }

    /**
     * A null column list means every column, for a recycled instance as for a new one.
     */
    public static LogScanResultContentValues aquire(LogScanResult item, List<String> columns){
        LogScanResultContentValues instance = POOL.acquire();
        if(instance == null){
            instance = new LogScanResultContentValues(item, columns);
        }else if(columns == null){
            instance.setValues(item);
        }else{
            // Only the named columns are written here. Any other key already held by the recycled
            // instance stays as it was.
            instance.setValues(item, columns);
        }
        return instance;
    }

    public LogScanResultContentValues(){
        // The capacity of 9 matches the nine data columns, not counting _id. It is only an initial
        // size hint, so writing _id as well simply grows the map.
        super(new ContentValues(9));
    }

    public LogScanResultContentValues(LogScanResult item){
        super(new ContentValues(9));
        setValues(item);
    }

    public LogScanResultContentValues(LogScanResult item, List<String> columns){
        super(new ContentValues(9));

        // A null column list writes every column, the same as setValues(item).
        if(columns == null){
            setValues(item);
            return;
        }

        setValues(item, columns);
    }

    /**
     * Writes only the columns named in the list, matched by exact column name ("encryption_type",
     * not "encryptionType"). Unknown names are ignored, and an empty list writes nothing.
     */
    public void setValues(LogScanResult item, List<String> columns){
        // An _id of 0 is treated as unset and is never written, even when the list names it.
        if(item._id != 0 && columns.contains("_id")){
            mContentValues.put("_id", item._id);
        }
        // Each contains() call scans the whole list, so writing one item costs ten scans of the
        // column list.
        if(columns.contains("ssid")) {
            mContentValues.put("ssid", item.ssid);
        }

        if(columns.contains("timestamp")) {
            mContentValues.put("timestamp", item.timestamp);
        }

        if(columns.contains("latitude")) {
            mContentValues.put("latitude", item.latitude);
        }

        if(columns.contains("longitude")) {
            mContentValues.put("longitude", item.longitude);
        }

        if(columns.contains("encryption_type")) {
            mContentValues.put("encryption_type", item.encryptionType);
        }

        if(columns.contains("user_id")) {
            mContentValues.put("user_id", item.userId);
        }

        if(columns.contains("mac_address")) {
            mContentValues.put("mac_address", item.macAddress);
        }

        if(columns.contains("install_id")) {
            mContentValues.put("install_id", item.installId);
        }

        if(columns.contains("signal_strength")) {
            mContentValues.put("signal_strength", item.signalStrength);
        }
    }

    /**
     * Every data column is put unconditionally, so a null String field is stored as an explicit
     * null and overwrites the stored value on update. An _id of 0 is left out, so the row then
     * carries no _id key at all.
     */
    public void setValues(LogScanResult item){
        if(item._id != 0) {
            mContentValues.put("_id", item._id);
        }

        mContentValues.put("ssid", item.ssid);

        mContentValues.put("timestamp", item.timestamp);

        mContentValues.put("latitude", item.latitude);

        mContentValues.put("longitude", item.longitude);

        mContentValues.put("encryption_type", item.encryptionType);

        mContentValues.put("user_id", item.userId);

        mContentValues.put("mac_address", item.macAddress);

        mContentValues.put("install_id", item.installId);

        mContentValues.put("signal_strength", item.signalStrength);
    }

    /**
     * Clearing removes every key, so the instance can be refilled from scratch without columns
     * left over from an earlier item.
     */
    public void clear() { mContentValues.clear(); }

    @Override
    public void release() {
        // The base class cleanup runs before the instance goes back into the pool. Once it is
        // pooled, the next aquire may hand it out.
        super.release();
        POOL.release(this);
    }
    public int update(ContentResolver contentResolver, LogScanResultSelection where) {
        // When where is null, both the selection string and its arguments are passed as null, so
        // no row filter is sent to the provider. The call returns the number of rows that
        // ContentResolver reports as updated.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }


    /**
     * Each put overwrites any earlier value for the same key and returns this, so calls can be
     * chained. A missing key leaves the column untouched on update, while the Null variants store
     * an explicit SQL NULL.
     */
    public LogScanResultContentValues putSsid(String value){
        mContentValues.put("ssid", value);
        return this;
    }

    public LogScanResultContentValues putSsidNull(){
        mContentValues.putNull("ssid");
        return this;
    }

    /**
     * A long primitive cannot hold null, which is why clearing this column needs the separate
     * putTimestampNull.
     */
    public LogScanResultContentValues putTimestamp(long value){
        mContentValues.put("timestamp", value);
        return this;
    }

    public LogScanResultContentValues putTimestampNull(){
        mContentValues.putNull("timestamp");
        return this;
    }

    public LogScanResultContentValues putLatitude(double value){
        mContentValues.put("latitude", value);
        return this;
    }

    public LogScanResultContentValues putLatitudeNull(){
        mContentValues.putNull("latitude");
        return this;
    }

    public LogScanResultContentValues putLongitude(double value){
        mContentValues.put("longitude", value);
        return this;
    }

    public LogScanResultContentValues putLongitudeNull(){
        mContentValues.putNull("longitude");
        return this;
    }

    public LogScanResultContentValues putEncryptionType(String value){
        mContentValues.put("encryption_type", value);
        return this;
    }

    public LogScanResultContentValues putEncryptionTypeNull(){
        mContentValues.putNull("encryption_type");
        return this;
    }

    public LogScanResultContentValues putUserId(String value){
        mContentValues.put("user_id", value);
        return this;
    }

    public LogScanResultContentValues putUserIdNull(){
        mContentValues.putNull("user_id");
        return this;
    }

    public LogScanResultContentValues putMacAddress(String value){
        mContentValues.put("mac_address", value);
        return this;
    }

    public LogScanResultContentValues putMacAddressNull(){
        mContentValues.putNull("mac_address");
        return this;
    }

    public LogScanResultContentValues putInstallId(String value){
        mContentValues.put("install_id", value);
        return this;
    }

    public LogScanResultContentValues putInstallIdNull(){
        mContentValues.putNull("install_id");
        return this;
    }

    /**
     * The float is stored boxed as a Float under "signal_strength".
     */
    public LogScanResultContentValues putSignalStrength(float value){
        mContentValues.put("signal_strength", value);
        return this;
    }

    public LogScanResultContentValues putSignalStrengthNull(){
        mContentValues.putNull("signal_strength");
        return this;
    }

}
