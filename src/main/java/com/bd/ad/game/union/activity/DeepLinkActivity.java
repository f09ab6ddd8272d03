/*
 * Activity with no UI of its own. It records a push click when launched from a notification, then
 * takes the target URL from the open_url extra or from the intent data, falling back to the
 * default page. It starts the intent built for that URL and finishes at once.
 */
package com.bd.ad.game.union.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.ad.game.union.intent.IntentHelper;
import com.bytedance.common.utility.l;
import com.ss.android.pushmanager.client.MessageAppManager;

public class DeepLinkActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    // 点击了push消息
    if (intent.getBooleanExtra("from_notification", false)){
      // -1 stands for a missing msg_id.
      int msgId = intent.getIntExtra("msg_id", -1);
      intent.getIntExtra("msg_from", -1);
      String postBack = intent.getStringExtra("msg_post_back");
      MessageAppManager.inst().trackClickPush(this, msgId, true, postBack, null);
    }

    String uriString = intent.getStringExtra("open_url");
    // A push (MessageHandler) or a VIEW intent carries the page as the intent's data.
    if (l.a(uriString)){
      uriString = intent.getDataString();
    }
    Uri uri = null;
    if (!l.a(uriString)){
      // A parse failure leaves uri null, so the default page is used instead.
      try {
        uri = Uri.parse(uriString);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // fall back to the default page
    if (uri == null){
      uri = Uri.parse(IntentHelper.getDefaultUrl());
    }
    if (uri != null){
      Intent pageIntent = IntentHelper.buildIntent(this, uri.toString());
      // When no intent can be built, nothing is started, but the activity still finishes.
      if (pageIntent != null){
        startActivity(pageIntent);
      }
    }
    finish();
  }
}
