// Stand-in for the outside push SDK helper com.ss.android.message.b.j.
package com.ss.android.message.b;

import android.content.Context;

public class j {
    /** The active push channel; -1, as this stand-in connects none. */
    public static int e(Context context) {
        return -1;
    }
}
