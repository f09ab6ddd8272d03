// Stand-in for the outside SDK service locator com.bytedance.frameworks.b.a.d.
package com.bytedance.frameworks.b.a;

import java.util.concurrent.ConcurrentHashMap;

public class d {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    /** Registers the implementation of a service type. */
    public static <T> void a(Class<T> type, T impl) {
        services.put(type, impl);
    }

    /** The registered implementation of type, or null if none. */
    public static <T> T a(Class<T> type) {
        return type.cast(services.get(type));
    }
}
