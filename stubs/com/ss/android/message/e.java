// Stand-in for the outside push SDK's message listener interface com.ss.android.message.e.
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public interface e {
    /** Push started in this context. */
    void a(Context context);

    /** A message intent arrived. */
    void a(Intent intent);

    /** Push stopped. */
    void a();
}
