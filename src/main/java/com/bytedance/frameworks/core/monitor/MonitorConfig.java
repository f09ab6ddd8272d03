package com.bytedance.frameworks.core.monitor;

import org.json.JSONObject;

public class MonitorConfig {

    public static int getMaxLogs() {
        return provider.getMaxLogs();
    }

    public static int getBatchSize() {
        return provider.getBatchSize();
    }

    public static JSONObject getHeader() {
        return provider.getHeader();
    }

    /**
     * All getters delegate here. The defaults are 120 max logs, a batch size of 100 and no header.
     */
    private static MonitorConfig.MonitorConfigProvider provider = new MonitorConfig.DefaultMonitorConfig();

    public static void setProvider(MonitorConfig.MonitorConfigProvider configProvider) {
        provider = configProvider;
    }

    public interface MonitorConfigProvider {
        int getMaxLogs();

        int getBatchSize();

        JSONObject getHeader();
    }

    public static class DefaultMonitorConfig implements MonitorConfig.MonitorConfigProvider {

        @Override
        public int getMaxLogs() {
            return 120;
        }

        @Override
        public int getBatchSize() {
            return 100;
        }

        @Override
        public JSONObject getHeader() {
            return null;
        }
    }
}
