// Stand-in for the downloader SDK's toast and dialog factory (com.ss.android.d.a.a.i).
package com.ss.android.d.a.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface i {
    void a(Context context, String text, Drawable icon, int duration);

    Dialog a(com.ss.android.d.a.c.c dialogModel);
}
