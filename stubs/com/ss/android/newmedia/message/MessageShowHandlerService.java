// Stand-in for the outside push SDK's notification service com.ss.android.newmedia.message.MessageShowHandlerService.
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class MessageShowHandlerService extends Service {
    public interface a {
        void a();
    }

    /** The intent a notification for this message opens. */
    public abstract Intent a(Context context, com.ss.android.newmedia.message.a message);

    public abstract void a(String token, a callback);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
