/*
 * Front end that checks arguments and forwards timer, count, flush and enable calls to a
 * MonitorCore, and relays each sender flush pass to one static ReportCallback.
 */
package com.bytedance.frameworks.core.monitor;

import android.text.TextUtils;

public class MonitorReporter implements LogSenderThread.FlushListener {
    private MonitorCore core;

    public MonitorReporter(MonitorCore core) {
        this.core = core;
        // Each new instance registers again, so with two reporters the callback fires twice per
        // pass.
        LogSenderThread.addFlushListener(this);
    }

    /**
     * Static and shared by all reporters; a null callback makes onFlush do nothing.
     */
    public static void setReportCallback(ReportCallback reportCallback) {
        callback = reportCallback;
    }

    @Override
    public void onFlush() {
        if(MonitorReporter.callback == null){
            return;
        }
        MonitorReporter.callback.onReport();
    }

    public interface ReportCallback {
        void onReport();
    }

    private static ReportCallback callback;


    /**
     * Calls with a null core, or with an empty metric or service name, are dropped silently.
     */
    public void reportTimer(String metric, String serviceName, float duration) {
        if (this.core == null) {
            return;
        }
        if (TextUtils.isEmpty(metric)) {
            return;
        }
        if (TextUtils.isEmpty(serviceName)) {
            return;
        }
        this.core.reportTimer(metric, serviceName, duration);
    }

    public void reportCount(String metric, String serviceName) {
        if (this.core == null) {
            return;
        }
        if (TextUtils.isEmpty(metric)) {
            return;
        }
        if (TextUtils.isEmpty(serviceName)) {
            return;
        }
        this.core.reportCount(metric, serviceName);
    }

    public void flush() {
        if (this.core == null) {
            return;
        }
        this.core.flush();
    }

    public void setEnabled(boolean enabled) {
        if (this.core == null) {
            return;
        }
        this.core.setEnabled(enabled);
    }

}
