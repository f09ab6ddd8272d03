/*
 * Holds one screen visit: its id, name and context, the previous screen and its context, a referer
 * context, enter and leave times, and a session id. Records are assembled through the nested
 * Builder, whose build copies each field across, and toString gives a readable dump of them all.
 */
package com.bytedance.frameworks.core.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面事件日志
 *
 */
public class ScreenRecord {

    final String screenId;
    final String screenName;
    Map<String, String> context;
    String prevScreenId;
    String prevScreenName;
    Map<String, String> prevScreenContext;
    Map<String, String> refererContext;
    long enterTime;
    long leaveTime;
    transient long sessionId;

    public ScreenRecord(String screenName, String screenId) {
        // A null or empty id is replaced by a new random UUID, so every record ends up with a
        // non-empty screenId.
        this.screenId = TextUtils.isEmpty(screenId) ? EventUtils.newUuid() : screenId;
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        return "ScreenRecord{screen_id='" + this.screenId + '\'' + ", screen_name='" + this.screenName + '\'' + ", context=" + this.context + ", prev_screen_id='" + this.prevScreenId + '\'' + ", prev_screen_name='" + this.prevScreenName + '\'' + ", prev_screen_context=" + this.prevScreenContext + ", referer_context=" + this.refererContext + ", enter_time=" + this.enterTime + ", leave_time=" + this.leaveTime + ", session_id=" + this.sessionId + '}';
    }

    public static final class Builder {
        String screenId;
        String screenName;
        Map<String, String> context;
        String prevScreenId;
        String prevScreenName;
        Map<String, String> prevScreenContext;
        Map<String, String> refererContext;
        long enterTime;
        long leaveTime;
        transient long sessionId;

        public ScreenRecord.Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        /**
         * The map is created on the first call even if no pair is stored; an odd pair count such
         * as ("a","1","b") adds nothing.
         */
        public ScreenRecord.Builder addContext(String... pairs) {
            if (this.context == null) {
                this.context = new HashMap();
            }

            EventUtils.putPairs(this.context, pairs);
            return this;
        }

        public ScreenRecord build() {
            ScreenRecord event = new ScreenRecord(this.screenName, this.screenId);
            // Maps are assigned, not copied, so later addContext calls on this builder also change
            // the built record's context.
            event.context = this.context;
            event.prevScreenId = this.prevScreenId;
            event.prevScreenName = this.prevScreenName;
            event.prevScreenContext = this.prevScreenContext;
            event.refererContext = this.refererContext;
            event.enterTime = this.enterTime;
            event.leaveTime = this.leaveTime;
            // A zero or negative session id is not copied, which leaves the record at its default
            // of 0.
            if (this.sessionId > 0L) {
                event.sessionId = this.sessionId;
            }

            return event;
        }
    }
}
