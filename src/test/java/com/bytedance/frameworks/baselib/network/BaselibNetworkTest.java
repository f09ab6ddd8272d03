/*
 * Tests NetworkClient's executeGet and executePost against a private MockWebServer. Cookies in the
 * process-wide default CookieHandler must go out, cookies a reply sets must be stored and sent on
 * the next request, and a failing status such as 403 must become an ErrorCodeException carrying
 * the code and reason. setUp saves the default handler and tearDown puts it back, because the
 * cookie test replaces it for the whole process.
 */
package com.bytedance.frameworks.baselib.network;

import com.bd.ad.game.union.net.NetworkClient;
import com.bytedance.frameworks.baselib.network.error.ErrorCodeException;
import com.bytedance.frameworks.baselib.network.error.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BaselibNetworkTest {
    /**
     * One server per test instance; it answers with the enqueued responses in order.
     */
    private final MockWebServer server = new MockWebServer();
    private CookieHandler previous;

    @Before
    public void setUp() throws Exception {
        // Saved before the test changes it, so later tests in the process see the earlier handler
        // again.
        previous = CookieHandler.getDefault();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        CookieHandler.setDefault(previous);
        server.shutdown();
    }

    @Test
    public void cookiesOfTheDefaultHandlerGoOutAndTheReplysComeBack() throws Exception {
        CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookies);
        String url = server.url("/game_sdk/user").toString();
        HttpCookie install = new HttpCookie("install_id", "7");
        install.setPath("/");
        // Version 0 makes this a plain name=value cookie, so the Cookie header is exactly
        // install_id=7 with no version attribute.
        install.setVersion(0);
        cookies.getCookieStore().add(URI.create(url), install);
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sessionid=abc; Path=/").setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));

        // The first reply sets sessionid; only the stored install_id cookie goes out with this
        // GET.
        assertEquals("first", NetworkClient.executeGet(url, null));
        assertEquals("install_id=7", server.takeRequest().getHeader("Cookie"));
        assertEquals("second", NetworkClient.executePost(url, new ArrayList<>(), null));
        RecordedRequest second = server.takeRequest();
        // The second request must carry both cookies, and the last assertion requires them joined
        // in one Cookie header rather than one header per cookie.
        assertTrue(second.getHeader("Cookie").contains("sessionid=abc"));
        assertTrue(second.getHeader("Cookie").contains("install_id=7"));
        assertEquals(1, second.getHeaders().values("Cookie").size());
    }

    @Test
    public void aFailedReplyThrowsItsStatus() throws Exception {
        // setStatus sets the reason phrase, which the exception's message must carry.
        server.enqueue(new MockResponse().setResponseCode(403).setStatus("HTTP/1.1 403 Forbidden"));
        try {
            NetworkClient.executeGet(server.url("/uapp/api/v1/app/user").toString(), null);
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(403, e.getStatusCode());
            assertEquals("Forbidden", e.getMessage());
            // ErrorCodeException must also be a NetworkException, so code that catches the broader
            // type sees status errors too.
            assertTrue(e instanceof NetworkException);
        }
    }
}
