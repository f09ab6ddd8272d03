// Stand-in for the downloader SDK's dialog model (com.ss.android.d.a.c.c), handed to the app's dialog factory.
package com.ss.android.d.a.c;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class c {
    public Context a_4;
    public String b;
    public String c_3;
    public String d;
    public String e;
    public boolean f;
    public Drawable g;
    public a h;
    public View i;

    /** Button callbacks: a positive, b negative, c cancel. */
    public interface a {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
