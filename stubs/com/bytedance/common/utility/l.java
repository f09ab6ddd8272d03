// Stand-in for the outside SDK string helper com.bytedance.common.utility.l.
package com.bytedance.common.utility;

public class l {
    /** True for null or "". */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
