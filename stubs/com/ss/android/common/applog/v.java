// Stand-in for the outside analytics SDK's network-error mapper com.ss.android.common.applog.v.
package com.ss.android.common.applog;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class v {
    /**
     * Maps an exception to an error code: 13 connect timeout, 14 read timeout, 15 other I/O failure,
     * 18 anything else. out[0], if given, receives the exception text.
     */
    public static int a(Throwable t, String[] out) {
        if (out != null && out.length > 0 && t != null) {
            out[0] = t.toString();
        }
        if (t instanceof SocketTimeoutException) {
            String msg = t.getMessage();
            return msg != null && msg.toLowerCase().contains("connect") ? 13 : 14;
        }
        if (t instanceof IOException) return 15;
        return 18;
    }
}
