/*
 * Concrete EventHandler that keeps every hook of its base unchanged.
 */
package com.bytedance.frameworks.core.event;

public class ScreenEventHandler extends EventHandler {

    public ScreenEventHandler(ScreenRecord current) {
        super(current);
    }
}
