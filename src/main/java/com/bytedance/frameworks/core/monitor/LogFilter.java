/*
 * Decides, through one static FilterRule shared process-wide, whether a batch may go out: null
 * input or no rule says no, a forced rule says yes, otherwise the rule's match decides.
 */
package com.bytedance.frameworks.core.monitor;

public class LogFilter {

    private static LogFilter.FilterRule rule;

    public static void setRule(LogFilter.FilterRule filterRule) {
        rule = filterRule;
    }

    public static boolean shouldUpload(String value) {
        if (value != null) {
            if (rule == null) {
                return false;
            } else if (rule.isForceUpload()) {
                return true;
            } else if (rule.matches(value)) {
                return true;
            }
        }
        return false;
    }

    public interface FilterRule {

        boolean isForceUpload();

        boolean matches(String value);
    }
}
