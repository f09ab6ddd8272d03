// Stand-in for the socialbase downloader's request header (com.ss.android.socialbase.downloader.f.e).
package com.ss.android.socialbase.downloader.f;

public class e {
    private final String name;
    private final String value;

    public e(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
