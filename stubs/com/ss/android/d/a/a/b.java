// Stand-in for the downloader SDK's item-click / open-app hook (com.ss.android.d.a.a.b).
package com.ss.android.d.a.a;

import android.content.Context;

public interface b {
    void a(Context context, com.ss.android.d.a.b.c model, com.ss.android.d.a.b.a_2 controller,
           com.ss.android.d.a.b.b eventConfig);

    void a(Context context, com.ss.android.d.a.b.c model, com.ss.android.d.a.b.a_2 controller,
           com.ss.android.d.a.b.b eventConfig, String type);
}
