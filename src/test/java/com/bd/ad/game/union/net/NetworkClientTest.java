package com.bd.ad.game.union.net;

import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's HTTP client, as NetworkClient builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void aBodyWithoutAContentTypeIsSentUnchanged() throws Exception {
        // The server is started before any URL is built, because the base address comes from the
        // union.server system property; reset runs before the call so lastRequest looks only at
        // what this test sends.
        StandInServer.start();
        StandInServer.reset();
        // RequestBody.create with a null media type gives a body with no Content-Type, which is
        // the case under test.
        Request request = new Request.Builder().url(System.getProperty("union.server") + "/raw")
                .post(RequestBody.create(null, "raw bytes")).build();
        // The response is opened only so try-with-resources closes it; the assertions look at the
        // recorded request, not at the reply.
        try (Response ignored = NetworkClient.getClient().newCall(request).execute()) {
            RecordedRequest sent = StandInServer.lastRequest("/raw");
            assertEquals("raw bytes", sent.getBody().readUtf8());
            assertNull(sent.getHeader("Content-Encoding"));
        }
    }
}
