// Stand-in for the outside network SDK's basic name/value pair com.ss.android.e.a.a.c.
package com.ss.android.e.a.a;

public class c implements com.ss.android.e.a.c {
    private final String name;
    private final String value;

    public c(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String a() {
        return name;
    }

    @Override
    public String b() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
