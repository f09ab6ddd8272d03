/*
 * Builds the intent that opens DeepLinkActivity for a push body. It marks the intent as coming
 * from a notification, copies the body's i field into msg_id, and sets the body's j field, when
 * non-null, as the intent data. The instance override and PushDependency's click handler both go
 * through createIntent, so both produce the same intent.
 */
package com.bd.ad.game.union.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bd.ad.game.union.activity.DeepLinkActivity;
import com.ss.android.newmedia.message.MessageShowHandlerService;

public class MessageHandler extends MessageShowHandlerService {

    @Override
    public Intent a(Context context, com.ss.android.newmedia.message.a pushBody) {
        return createIntent(context, pushBody);
    }

    @Override
    public void a(String token, a callback) {
        // The callback is invoked at once; the token plays no part.
        callback.a();
    }

    public static Intent createIntent(Context context, com.ss.android.newmedia.message.a pushBody) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, which PushDependency may pass in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_notification", true);
        intent.putExtra("msg_from", 1);
        intent.putExtra("msg_id", pushBody.i);
        //intent from deeplink
        if (pushBody.j != null) {
            try {
                intent.setData(Uri.parse(pushBody.j));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.e("MessageHandler",  "showWithNotification: putExtra MSG_ID id id = " + pushBody.i);
        return intent;
    }
}
