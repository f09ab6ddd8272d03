// Stand-in for the outside partner-push listener com.ss.android.partner.a (logs the callbacks).
package com.ss.android.partner;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.g;
import com.ss.android.message.e;

public class a implements e {
    @Override
    public void a(Context context) {
        g.b("PartnerPush", "start");
    }

    @Override
    public void a(Intent intent) {
        g.b("PartnerPush", "message " + intent);
    }

    @Override
    public void a() {
        g.b("PartnerPush", "stop");
    }
}
