// Stand-in for the outside push SDK's message body com.ss.android.newmedia.message.a.
package com.ss.android.newmedia.message;

import org.json.JSONObject;

public class a {
    /** Message id. */
    public int i;
    /** URL to open, or null. */
    public String j;

    public a(JSONObject json) {
        i = json.optInt("id");
        j = json.optString("open_url", null);
    }
}
