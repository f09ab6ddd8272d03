/*
 * Wraps one SQLite database holding the monitor_log table, whose rows carry an auto id, a log type
 * and a JSON value. Logs are added one row at a time, counted, read out oldest first into a JSON
 * payload grouped by type, and removed either by a single id or up to an id. Every public
 * operation is synchronized on the helper instance, and a null database turns each into a no-op or
 * a -1 result.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorDbHelper {

    private SQLiteDatabase database;
    private static final Object lock = new Object();
    static final String[] LOG_COLUMNS = new String[]{"_id", "monitor_log_type", "monitor_value"};

    MonitorDbHelper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 when no database is set or SQLite's insert fails.
     */
    public synchronized long insertLog(String type, String value) {
        if (this.database == null) {
            return -1L;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("monitor_log_type", type);
            initialValues.put("monitor_value", value);
            return this.database.insert("monitor_log", null, initialValues);
        }
    }

    protected static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("monitorDBHelper", "cursor close error:" + e);
        }

    }

    /**
     * With old true, every row whose id is at or below id is removed, which clears a whole fetched
     * batch; with false only that one row goes.
     */
    public synchronized void deleteLog(long id, boolean old) {
        if (this.database == null) {
            return;
        }
        String[] arg = new String[]{String.valueOf(id)};
        if (old) {
            this.database.delete("monitor_log", "_id<= ? ", arg);
        } else {
            this.database.delete("monitor_log", "_id= ? ", arg);
        }
    }

    /**
     * selection is appended after a space, so it must be a full clause such as "where ...";
     * returns -1 when no open database exists or the query fails.
     */
    synchronized long countLogs(String selection) {
        if (this.database != null && this.database.isOpen()) {
            long count = -1L;
            Cursor c = null;
            try {
                String sql = "select count(*) from monitor_log";
                if (!TextUtils.isEmpty(selection)) {
                    sql = sql + " " + selection;
                }
                c = this.database.rawQuery(sql, null);
                if (c.moveToNext()) {
                    count = c.getLong(0);
                }
            } catch (Exception e) {

            } finally {
                closeQuietly(c);
            }

            return count;
        } else {
            return -1L;
        }
    }

    public synchronized long fetchLogs(JSONObject data, int count) {
        if (this.database == null) {
            return -1L;
        }
        Cursor cursor = null;
        long lastId = -1L;
        try {
            // A count of zero or less falls back to 100 rows.
            int maxCount = count > 0 ? count : 100;
            String limit = String.valueOf(maxCount);
            cursor = this.database.query("monitor_log", LOG_COLUMNS, null, null, null, null, "_id ASC", limit);
            JSONArray dataArray = new JSONArray();
            JSONArray counterArray = new JSONArray();
            JSONArray durationArray = new JSONArray();
            JSONArray storeArray = new JSONArray();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String logType = cursor.getString(1);
                String log = cursor.getString(2);
                // lastId tracks the highest id read, including rows whose JSON fails to parse, so
                // deleting up to it also clears unreadable rows.
                if (lastId < id) {
                    lastId = id;
                }
                try {
                    JSONObject entry = new JSONObject(log);
                    // A null type throws here and, like bad JSON, causes the row to be skipped.
                    if (logType.equals("count")) {
                        counterArray.put(entry);
                    } else if (logType.equals("timer")) {
                        durationArray.put(entry);
                    } else if (logType.equals("store")) {
                        storeArray.put(entry);
                    } else {
                        // Only rows outside count, timer and store carry their log_id. Example:
                        // ids 5 count, 6 event, 7 timer give the keys count, data (holding log_id
                        // 6) and timer, and return 7.
                        entry.put("log_id", id);
                        dataArray.put(entry);
                    }
                } catch (Exception e) {

                }
            }
            // Empty groups are left out, so a batch of only unparsable rows leaves data empty
            // while still returning its last id.
            if (dataArray.length() > 0) {
                data.put("data", dataArray);
            }
            if (counterArray.length() > 0) {
                data.put("count", counterArray);
            }
            if (durationArray.length() > 0) {
                data.put("timer", durationArray);
            }
            if (storeArray.length() > 0) {
                data.put("store", storeArray);
            }
        } catch (Throwable e) {
            Log.e("monitorDBHelper", "obtain monitor logs failed:" + e.toString());
        } finally {
            closeQuietly(cursor);
        }
        return lastId;
    }
}
