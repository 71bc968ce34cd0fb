/*
 * Names the log_connection_event table, its content URI and its columns, and builds column lists
 * for queries and partial writes. FULL_PROJECTION holds table-qualified names, while ALL_COLUMNS
 * and getColumnsExcluding use bare names. Bare names are the form LogConnectionEventContentValues
 * checks when it limits a write.
 */
package com.nordelix.data.model.db;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogConnectionEventColumns implements BaseColumns {
     /**
      * Its authority must match the one LogConnectionEvent.save passes to applyBatch.
      */
     public static final Uri CONTENT_URI = Uri.parse("content://com.nordelix.data.db/log_connection_event");
     public static final String TABLE_NAME = "log_connection_event";
     public static final String _ID = "_id";
     public static final String TIMESTAMP = "timestamp";
     public static final String REQUEST_TYPE = "request_type";
     public static final String SUBTYPE = "subtype";
     public static final String LOCATION_ID = "location_id";
     public static final String CAPTIVE_URL = "captive_url";
     public static final String USER_ID = "user_id";
     public static final String INSTALL_ID = "install_id";
     public static final String DEFAULT_ORDER = "";
     /* Full projection (all columns) */
     public static final String[] FULL_PROJECTION = {TABLE_NAME + "." + _ID, TABLE_NAME + "." + TIMESTAMP, TABLE_NAME + "." + REQUEST_TYPE, TABLE_NAME + "." + SUBTYPE, TABLE_NAME + "." + LOCATION_ID, TABLE_NAME + "." + CAPTIVE_URL, TABLE_NAME + "." + USER_ID, TABLE_NAME + "." + INSTALL_ID};


     /**
      * Bare column names, filled once by the static block, that hasColumns matches projected
      * columns against.
      */
     private static final Set<String> ALL_COLUMNS = new HashSet<String>();

     static {
          ALL_COLUMNS.add(_ID);
          ALL_COLUMNS.add(TIMESTAMP);
          ALL_COLUMNS.add(REQUEST_TYPE);
          ALL_COLUMNS.add(SUBTYPE);
          ALL_COLUMNS.add(LOCATION_ID);
          ALL_COLUMNS.add(CAPTIVE_URL);
          ALL_COLUMNS.add(USER_ID);
          ALL_COLUMNS.add(INSTALL_ID);
     }

     /* A null projection selects all columns */
     public static boolean hasColumns(String[] projection, String prefix) {
          // A null projection counts as having columns. A non-null projection needs at least one
          // known column to return true.
          if (projection == null) return true;
          for (String projectedColumn : projection) {
               // replaceFirst reads prefix as a regular expression, so a "." in it matches any
               // character. Example: "log_connection_event.timestamp" with prefix
               // "log_connection_event." becomes "timestamp", which is known, so the method
               // returns true.
               if (ALL_COLUMNS.contains(projectedColumn.replaceFirst(prefix, ""))) {
                    return true;
               }
          }
          return false;
     }

     public static ArrayList<String> aliasColumnList(String prefix) {
          return aliasColumnList("", prefix);
     }

     public static ArrayList<String> aliasColumnList(String tablePrefix, String prefix) {
          ArrayList<String> list = new ArrayList<String>();
          for (String column : FULL_PROJECTION) {
               String[] parts = column.split("[.]");
               // A name split into exactly two parts is aliased by its bare part. Example: prefix
               // "lce_" and an empty tablePrefix turn "log_connection_event.timestamp" into
               // "log_connection_event.timestamp AS lce_timestamp". Any other name is aliased
               // whole, without tablePrefix.
               list.add(parts.length == 2 ? tablePrefix + column + " AS " + prefix + parts[1] : column + " AS " + prefix + column);
          }
          return list;
     }

     public static List<String> getColumnsExcluding(String... excludedColumns) {
          List<String> columns = new ArrayList<String>();
          // Null or no arguments keeps all eight columns. Otherwise every column not named is
          // kept, always in the fixed order below. Example: excluding "_id" gives the other seven,
          // starting with timestamp.
          boolean includeAll = excludedColumns == null || excludedColumns.length == 0;
          List<String> excludedList = excludedColumns == null ? new ArrayList<String>() : Arrays.asList(excludedColumns);

          if (includeAll || !excludedList.contains(_ID)) columns.add(_ID);
          if (includeAll || !excludedList.contains(TIMESTAMP)) columns.add(TIMESTAMP);
          if (includeAll || !excludedList.contains(REQUEST_TYPE)) columns.add(REQUEST_TYPE);
          if (includeAll || !excludedList.contains(SUBTYPE)) columns.add(SUBTYPE);
          if (includeAll || !excludedList.contains(LOCATION_ID)) columns.add(LOCATION_ID);
          if (includeAll || !excludedList.contains(CAPTIVE_URL)) columns.add(CAPTIVE_URL);
          if (includeAll || !excludedList.contains(USER_ID)) columns.add(USER_ID);
          if (includeAll || !excludedList.contains(INSTALL_ID)) columns.add(INSTALL_ID);
          return columns;
     }

     public static List<String> getColumns(String... includedColumns) {
          // Arrays.asList returns a fixed-size list backed by the arguments, so elements cannot be
          // added to it.
          return Arrays.asList(includedColumns);
     }
}
