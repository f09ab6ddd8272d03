/*
 * Base handler built from a ScreenRecord; its two context hooks do nothing until overridden.
 */
package com.bytedance.frameworks.core.event;

import java.util.Map;

public abstract class EventHandler {

    public EventHandler(ScreenRecord screenRecord) {
    }

    public void handleEvent(Map<String, String> context) {
    }

    public void handleRecord(Map<String, String> context) {
    }

}
