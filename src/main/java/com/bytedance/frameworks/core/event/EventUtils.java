/*
 * Small helpers for event code: copying alternating key/value strings into a map, and making
 * random UUID strings.
 */
package com.bytedance.frameworks.core.event;

import java.util.Map;
import java.util.UUID;

class EventUtils {

    public static void putPairs(Map<String, String> map, String... pairs) {
        if (map == null) {
            return;
        }

        // An odd-length input is dropped whole, so ("k","v","x") adds nothing to the map.
        if (pairs != null && pairs.length > 0 && pairs.length % 2 == 0) {
            int i = 0;
            for (int len = pairs.length; i + 2 <= len; i += 2) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
    }

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
