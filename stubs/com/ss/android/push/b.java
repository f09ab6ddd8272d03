// Stand-in for the outside push SDK's triple com.ss.android.push.b.
package com.ss.android.push;

public class b<A, B, C> {
    public final A a;
    public final B b;
    public final C c;

    public b(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public static <A, B, C> b<A, B, C> a(A a, B b, C c) {
        return new b<>(a, b, c);
    }
}
