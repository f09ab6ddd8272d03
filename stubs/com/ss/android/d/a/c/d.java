// Stand-in for the downloader SDK's download event (com.ss.android.d.a.c.d): a label and the download id.
package com.ss.android.d.a.c;

public class d {
    private final String label;
    private final long id;

    public d(String label, long id) {
        this.label = label;
        this.id = id;
    }

    public String a() {
        return label;
    }

    public long b() {
        return id;
    }

    @Override
    public String toString() {
        return "event " + label + " id " + id;
    }
}
