/*
 * Background worker that moves queued log entries into the database and pulls stored rows back out
 * in batches. Producers call enqueue, which appends under the queue's monitor and wakes the
 * thread; each loop pass stores at most one entry, calls the core's tick, tries a batch, then
 * notifies every registered FlushListener. When a pass found nothing to store, the thread sleeps
 * on lock until it is woken or 15 seconds pass. The loop ends once running turns false.
 */
package com.bytedance.frameworks.core.monitor;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LogSenderThread extends Thread {
    /**
     * When false, queued entries are dropped instead of stored, and fetched batches are deleted
     * without going through the filter.
     */
    private volatile boolean enabled;
    private AtomicBoolean running;
    private LinkedList<LogEntry> logQueue;
    private MonitorCore core;
    private JSONObject header;
    private int sendIntervalSec;
    private int countThreshold;
    private long lastSendTime;
    private Object lock;
    /**
     * Guarded by lock; remembers a wakeUp that arrived while the thread was busy, so its next wait
     * is skipped.
     */
    private boolean wakePending;

    /**
     * Static and copy-on-write, so listeners added from any thread are seen by every sender thread
     * without locking the iteration.
     */
    private static List<FlushListener> flushListeners = new CopyOnWriteArrayList<FlushListener>();

    LogSenderThread(MonitorCore core) {
        this.core = core;
        this.running = new AtomicBoolean(true);
        this.logQueue = new LinkedList<LogEntry>();
        this.lock = new Object();
        this.enabled = true;
    }

    void enqueue(LogEntry entry) {
        synchronized (this.logQueue) {
            this.logQueue.add(entry);
        }
        wakeUp();
    }

    static void addFlushListener(FlushListener listener) {
        flushListeners.add(listener);
    }

    /**
     * Returns true whenever an entry was taken from the queue, even if disabled or the insert
     * threw, so run keeps looping without waiting while entries remain.
     */
    private boolean storeNextLog() {
        LogEntry log = null;
        synchronized (this.logQueue) {
            if (!this.logQueue.isEmpty()) {
                log = this.logQueue.poll();
            }
        }
        if (log != null && this.core != null) {
            try {
                if (this.enabled) {
                    this.core.getDbHelper().insertLog(log.logType, log.value);
                }
            } catch (Exception ignored) {

            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        while(!this.isStopped()) {
            boolean handled = this.storeNextLog();
            this.core.tick();
            if (this.isStopped()) {
                return;
            }

            // Runs on every pass, so a backlog of N entries triggers N flush checks and N rounds
            // of listener calls.
            this.flushBatch();
            if (flushListeners != null && !flushListeners.isEmpty()) {
                for (FlushListener listener : flushListeners) {
                    listener.onFlush();
                }
            }

            if (!handled) {
                // Idle until woken up or the 15 second poll interval elapses
                synchronized(this.lock) {
                    try {
                        // Wakes after 15 s at most, or sooner when wakeUp is called. A wakeUp (an
                        // entry queued or a flush) during this pass is taken at once.
                        if (!this.wakePending) {
                            lock.wait(15000L);
                        }
                        this.wakePending = false;
                    } catch (InterruptedException e) {
                        Log.e("logSenderThred", "Thread wait failed :" + e.toString());
                    }
                }
            }
        }
    }

    private void flushBatch() {
        long now = System.currentTimeMillis();
        MonitorDbHelper helper = this.core.getDbHelper();
        // Skips unless the stored count exceeds countThreshold or more than sendIntervalSec
        // seconds have passed; with both at their default 0, any stored row or any elapsed second
        // allows a batch. A count of -1 from a closed database never exceeds the threshold.
        if (helper.countLogs(null) <= this.countThreshold && (now - this.lastSendTime) / 1000L <= this.sendIntervalSec) {
            return;
        }

        int logCount = 100;
        JSONObject payload = new JSONObject();
        // An empty table yields -1, so lastSendTime stays unchanged and the next pass tries again.
        long id = helper.fetchLogs(payload, logCount);
        if (id < 0L) {
            return;
        }

        this.lastSendTime = now;
        if (payload.length() > 0) {
            try {
                if (this.header != null) {
                    payload.put("header", this.header);
                }

                if (!this.enabled) {
                    helper.deleteLog(id, true);
                    return;
                }

                // Rows up to id are deleted only when the filter approves the whole payload text;
                // otherwise they stay for a later pass.
                if (LogFilter.shouldUpload(payload.toString())) {
                    helper.deleteLog(id, true);
                }
            } catch (Exception e) {
                Log.e("logSenderThred", "json resolve failed:" + Log.getStackTraceString(e));
            }
        } else {
            // A batch with no parsable row is removed, so the rows after it can be sent.
            helper.deleteLog(id, true);
        }
    }

    void wakeUp() {
        synchronized(this.lock) {
            this.wakePending = true;
            this.lock.notify();
        }
    }

    public void setSendIntervalSec(int sec) {
        if (sec > 0) {
            this.sendIntervalSec = sec;
        }
    }

    public void setHeader(JSONObject header) {
        if (header != null && header.length() > 0) {
            this.header = header;
        }
    }

    public void setCountThreshold(int threshold) {
        if (threshold > 0) {
            this.countThreshold = threshold;
        }
    }

    private boolean isStopped() {
        return !this.running.get();
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public interface FlushListener {
        void onFlush();
    }
}
