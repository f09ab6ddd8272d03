// Stand-in for the downloader SDK's event config (com.ss.android.d.a.b.e): the event labels logged
// for the button actions, built with e.a.
package com.ss.android.d.a.b;

public class e implements b {
    public String start;
    public String pause;
    public String resume;
    public String install;
    public String failed;

    public static class a {
        private final e config = new e();

        /** Event tag; the stand-in logs plain labels only. */
        public a a(String tag) {
            return this;
        }

        public a b(String label) {
            config.start = label;
            return this;
        }

        public a c(String label) {
            config.pause = label;
            return this;
        }

        public a d(String label) {
            config.resume = label;
            return this;
        }

        public a e(String label) {
            config.install = label;
            return this;
        }

        /** Open label; the stand-in never opens the app. */
        public a f(String label) {
            return this;
        }

        public a g(String label) {
            config.failed = label;
            return this;
        }

        /** Switches of the SDK's own event reporting; the stand-in always reports. */
        public a a(boolean on) {
            return this;
        }

        public a b(boolean on) {
            return this;
        }

        public a c(boolean on) {
            return this;
        }

        public e a() {
            return config;
        }
    }
}
