/*
 * Construction opens or creates monitor.db, makes sure the monitor_log table exists and starts the
 * sender thread at once. The report methods wrap metric, service and value in a JSON string and
 * enqueue it as a LogEntry typed timer or count. flush and setEnabled only forward to the thread.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the monitor_log database and owns the LogSenderThread that stores and batches the reports.
 */
public class MonitorCore {
    private final MonitorDbHelper dbHelper;
    private final LogSenderThread senderThread;

    public MonitorCore(Context context) {
        SQLiteDatabase database = context.openOrCreateDatabase("monitor.db", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps rows already stored from an earlier run.
        database.execSQL("CREATE TABLE IF NOT EXISTS monitor_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, monitor_log_type TEXT, monitor_value TEXT)");
        this.dbHelper = new MonitorDbHelper(database);
        // Both fields are assigned before start, so the thread finds getDbHelper and tick ready
        // from its first pass.
        this.senderThread = new LogSenderThread(this);
        this.senderThread.start();
    }

    MonitorDbHelper getDbHelper() {
        return this.dbHelper;
    }

    /**
     * Called by the sender thread on every pass, before it fetches a batch.
     */
    void tick() {
        this.senderThread.setHeader(MonitorConfig.getHeader());
    }

    void reportTimer(String metric, String serviceName, float duration) {
        try {
            JSONObject json = new JSONObject().put("metric", metric).put("service", serviceName).put("value", duration);
            this.senderThread.enqueue(new LogEntry("timer", json.toString()));
        } catch (JSONException ignored) {
        }
    }

    void reportCount(String metric, String serviceName) {
        try {
            JSONObject json = new JSONObject().put("metric", metric).put("service", serviceName).put("value", 1);
            this.senderThread.enqueue(new LogEntry("count", json.toString()));
        } catch (JSONException ignored) {
        }
    }

    void flush() {
        this.senderThread.wakeUp();
    }

    void setEnabled(boolean enabled) {
        this.senderThread.setEnabled(enabled);
    }
}
