// Stand-in for the bdturing captcha's config and its builder (com.bytedance.bdturing.c_2).
package com.bytedance.bdturing;

import android.content.Context;

public class c_2 {
    public enum b {
        REGION_CHINA
    }

    public String appId;
    public String appName;
    public String appVersion;
    public String language;
    public String channel;
    public b region;
    public String deviceId;
    public String installId;
    public Context context;
    public int aid;

    public static class a {
        private final c_2 config = new c_2();

        public a a(String appId) {
            config.appId = appId;
            return this;
        }

        public a b(String appName) {
            config.appName = appName;
            return this;
        }

        public a c(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public a d(String language) {
            config.language = language;
            return this;
        }

        public a e(String channel) {
            config.channel = channel;
            return this;
        }

        public a a(b region) {
            config.region = region;
            return this;
        }

        public a g(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public a f(String installId) {
            config.installId = installId;
            return this;
        }

        public a a(Context context) {
            config.context = context;
            return this;
        }

        /** Last step: sets the aid and builds the config. */
        public c_2 a(int aid) {
            config.aid = aid;
            return config;
        }
    }
}
