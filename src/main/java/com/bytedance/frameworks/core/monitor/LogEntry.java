/*
 * Pairs a log type with its value string, as queued for storage.
 */
package com.bytedance.frameworks.core.monitor;

public class LogEntry {

    public String logType;
    public String value;

    public LogEntry(String type, String value) {
        this.logType = type;
        this.value = value;
    }
}
