/*
 * Feeds DeepLinkActivity incoming intents and checks which screen it starts: the main page, a web
 * page in MobileActivity, or nothing. In each case the activity is only created, must finish at
 * once, and the intent it started is read from its shadow.
 */
package com.bd.ad.game.union.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.login.activity.MobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /** A link opened from outside: the system resolves the VIEW intent to DeepLinkActivity. */
    private static Intent open(String link) {
        // A null link gives a VIEW intent with no data, which cannot match by scheme, so it is
        // aimed at DeepLinkActivity directly. Real links must resolve to DeepLinkActivity through
        // the manifest's filters, which the assertion checks.
        Intent view = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (link == null) {
            view.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        } else {
            String resolved = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(view, 0).activityInfo.name;
            assertEquals(DeepLinkActivity.class.getName(), resolved);
        }
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
        assertTrue(deepLink.isFinishing());
        // Null when DeepLinkActivity started nothing, as the last test expects.
        return shadowOf(deepLink).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() {
        assertEquals(MainActivity.class.getName(), open("snssdk174592://mainpage").getComponent().getClassName());

        Intent web = open("snssdk174592://web?url=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1");
        assertEquals(MobileActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a?b=1", web.getStringExtra("extra_url"));
        assertEquals(17, web.getIntExtra("flow_type", 0));

        // Without a link the main page opens.
        assertEquals(MainActivity.class.getName(), open(null).getComponent().getClassName());
    }

    @Test
    public void aPushWithAWebPageOpensIt() {
        // An explicit intent whose data is a plain https address goes straight to MobileActivity
        // with that address as extra_url, without needing the app's own scheme.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DeepLinkActivity.class)
                .setData(Uri.parse("https://example.com/news"));
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, push).create().get();
        Intent page = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/news", page.getStringExtra("extra_url"));
    }

    @Test
    public void linksThatLeadNowhereOpenNothing() {
        // A javascript: url, a web link with no url parameter and an unknown host each start no
        // activity.
        assertNull(open("snssdk174592://web?url=javascript%3Aalert(1)"));
        assertNull(open("snssdk174592://web"));
        assertNull(open("snssdk174592://unknown"));
    }
}
