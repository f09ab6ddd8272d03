// Stand-in for the downloader SDK's download model (com.ss.android.d.a.b.f), built with f.a.
package com.ss.android.d.a.b;

public class f implements c {
    private long id;
    private String url;
    private String packageName;

    @Override
    public String a() {
        return url;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public String c() {
        return packageName;
    }

    public static class a {
        private final f model = new f();

        public a a(long id) {
            model.id = id;
            return this;
        }

        public a a(String url) {
            model.url = url;
            return this;
        }

        public a c(String packageName) {
            model.packageName = packageName;
            return this;
        }

        /** App name, log extra and extra value only go into the SDK's own reports; the stand-in's carry the label, id and package only. */
        public a b(String appName) {
            return this;
        }

        public a d(String logExtra) {
            return this;
        }

        public a b(long extraValue) {
            return this;
        }

        public f a() {
            return model;
        }
    }
}
