// Stand-in for the outside SDK network helper com.ss.android.common.util.g (plain HTTP GET).
package com.ss.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class g {
    /** GETs url and returns the body as UTF-8; maxLength <= 0 means no limit, otherwise a longer body fails. */
    public static String a(int maxLength, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (maxLength > 0 && out.size() > maxLength) {
                    throw new IOException("response longer than " + maxLength);
                }
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
