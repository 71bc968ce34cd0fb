/*
 * Wraps an Android Cursor from a log scan result query and turns its rows into LogScanResult
 * objects. Every column is looked up by name with an optional prefix, so the same code reads both
 * plain columns and prefixed ones. get reads a single row at a given position, getAll walks every
 * row from the first one, and either can close the wrapped cursor once it is done.
 */
package com.nordelix.data.model.db;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import nl.thecapitals.datalayerlib.database.base.AbstractCursor;

public class LogScanResultCursor extends AbstractCursor<LogScanResult>{

    /**
     * The prefix is put in front of every column name that is read. With the prefix
     * "log_scan_result.", for example, the ssid is read from the column "log_scan_result.ssid";
     * the default empty prefix reads plain column names.
     */
    private String prefix = "";
    /**
     * This holds the selection that produced the cursor, and only the constructor taking a
     * selection sets it.
     */
    private LogScanResultSelection selection;

    public LogScanResultCursor(Cursor cursor) {
        super(cursor);
    }

    public LogScanResultCursor(Cursor cursor, LogScanResultSelection selection) {
        super(cursor);
        this.selection = selection;
    }

    public LogScanResultCursor(Cursor cursor, String prefix) {
        super(cursor);
        this.prefix = prefix;
    }

    public String getSsidVal(){
        String columnName = prefix+"ssid";
        return getStringOrNull(columnName);
    }

    public long getTimestampVal(){
        String columnName = prefix+"timestamp";
        return getLongOrNull(columnName);
    }

    public double getLatitudeVal(){
        String columnName = prefix+"latitude";
        return getDoubleOrNull(columnName);
    }

    public double getLongitudeVal(){
        String columnName = prefix+"longitude";
        return getDoubleOrNull(columnName);
    }

    public String getEncryptionTypeVal(){
        String columnName = prefix+"encryption_type";
        return getStringOrNull(columnName);
    }

    public String getUserIdVal(){
        String columnName = prefix+"user_id";
        return getStringOrNull(columnName);
    }

    public String getMacAddressVal(){
        String columnName = prefix+"mac_address";
        return getStringOrNull(columnName);
    }

    public String getInstallIdVal(){
        String columnName = prefix+"install_id";
        return getStringOrNull(columnName);
    }

    public float getSignalStrengthVal(){
        String columnName = prefix+"signal_strength";
        return getFloatOrNull(columnName);
    }

    public LogScanResult get(){
        // This reads the row the cursor already points at by moving to the cursor's own position.
        // It never closes the cursor.
        return get(null, getPosition(), false, 0);
    }

    public LogScanResult get(ContentResolver contentResolver, int position) {
        return get(contentResolver, position, 1);
    }

    public LogScanResult get(ContentResolver contentResolver, int position, int recursionDepth) {
        return get(contentResolver, position, false, recursionDepth);
    }

    public LogScanResult get(ContentResolver contentResolver, int position, boolean close, int recursionDepth) {
        LogScanResult item = null;
        Cursor wrappedCursor = getWrappedCursor();
        // A position outside the result moves nothing, and the method returns null in that case.
        if(wrappedCursor.moveToPosition(position)){
            item = fromCursor();
        }
        // The cursor is closed even when the move failed, so no later call can read from it.
        if(close){
            wrappedCursor.close();
        }
        return item;
    }

    public ArrayList<LogScanResult> getAll(){
        return getAll(null, false, 0);
    }

    public ArrayList<LogScanResult> getAll(ContentResolver contentResolver, boolean close) {
        return getAll(contentResolver, close, 1);
    }

    /**
     * Reading always starts at the first row, whatever the current position was, and it leaves the
     * cursor past the last row. A row whose _id reads as 0 adds a null entry, so the list size
     * always equals getCount().
     */
    public ArrayList<LogScanResult> getAll(ContentResolver contentResolver, boolean close, int recursionDepth) {
        Cursor wrappedCursor = getWrappedCursor();
        int count = wrappedCursor.getCount();
        ArrayList<LogScanResult> items = new ArrayList<LogScanResult>(count);
        if(wrappedCursor.moveToFirst()){
            do{
                LogScanResult item = fromCursor();
                items.add(item);
            }while(wrappedCursor.moveToNext());
        }
        if(close){
            wrappedCursor.close();
        }
        return items;
    }

    private LogScanResult fromCursor(){
        LogScanResult item = new LogScanResult();
        // The _id is read first. A value of 0 marks the row as having no item, and then none of
        // the other columns is read.
        item._id = getLongOrNull(prefix+"_id");
        if(item._id == 0){
            item = null;
        }
        else
        {
            item.ssid = getStringOrNull(prefix+"ssid");
            item.timestamp = getLongOrNull(prefix+"timestamp");
            item.latitude = getDoubleOrNull(prefix+"latitude");
            item.longitude = getDoubleOrNull(prefix+"longitude");
            item.encryptionType = getStringOrNull(prefix+"encryption_type");
            item.userId = getStringOrNull(prefix+"user_id");
            item.macAddress = getStringOrNull(prefix+"mac_address");
            item.installId = getStringOrNull(prefix+"install_id");
            item.signalStrength = getFloatOrNull(prefix+"signal_strength");
        }
        return item;
    }
}
