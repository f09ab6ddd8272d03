/*
 * Checks how HttpTasks.ApiTask turns a request's outcome into an ErrorInfo code and message and
 * into the what of the message it sends. Canned replaces the network call with a fixed body or a
 * thrown exception. run enqueues one task, waits up to five seconds for the d built around
 * callback to receive a message, and returns that message's obj. Success gives what 10 and code 0.
 * Every failure gives what 11, with the server's own code, code 12 when offline, or code 18 for
 * unparseable bodies and thrown exceptions.
 */
package com.bd.ad.game.union.api;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.net.ErrorInfo;
import com.bytedance.common.utility.b.d;
import com.ss.android.e.a.a.c;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How a task turns what happened to its request into the model's code and message and the handler's what. */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private d.a callback;
    private Message reply;
    /**
     * Volatile so that the test thread sees the write made in request, whichever thread runs it.
     */
    private volatile boolean requested;

    /** A task whose request answers the given body, or throws when the body is an exception. */
    private class Canned extends HttpTasks.ApiTask<ErrorInfo> {
        private final Object body;

        Canned(Context context, d handler, Object body) {
            // This URL is never fetched, because request is overridden.
            super(context, handler, "http://unused/", new ErrorInfo());
            this.body = body;
        }

        @Override
        protected String request(String url, Map<String, String> params) throws Exception {
            requested = true;
            if (body instanceof Exception) {
                // Throwing here exercises how the task handles transport failures such as
                // timeouts.
                throw (Exception) body;
            }
            return (String) body;
        }

        @Override
        protected Map<String, String> buildParams(ErrorInfo model) {
            return null;
        }

        @Override
        protected void parseResponse(JSONObject data, ErrorInfo model) {
        }

        @Override
        protected List<c> buildHeaders() {
            return null;
        }
    }

    private ErrorInfo run(Object body) throws Exception {
        reply = null;
        // Message.obtain(msg) makes a copy, because the delivered message may be recycled once
        // handling returns.
        callback = msg -> reply = Message.obtain(msg);
        new Canned(app, new d(callback), body).enqueue();
        assertTrue(AppStart.settle(() -> reply != null, 5000));
        return (ErrorInfo) reply.obj;
    }

    @Test
    public void offlineGives12WithTheNetworkTipAndSendsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ErrorInfo model = run("{\"message\":\"success\"}");
        assertEquals(11, reply.what);
        assertEquals(12, model.code);
        assertEquals(app.getString(R.string.game_sdk_network_error_tips), model.message);
        // The offline check happens before request is called, so no request is made.
        assertFalse(requested);
    }

    @Test
    public void repliesBecomeCodesAndMessages() throws Exception {
        ErrorInfo model = run("{\"message\":\"success\",\"data\":{}}");
        assertEquals(10, reply.what);
        assertEquals(0, model.code);

        // When "message" is error, the code and text come from the error_code and error_msg fields
        // inside data.
        model = run("{\"message\":\"error\",\"data\":{\"error_code\":4002,\"error_msg\":\"claimed\"}}");
        assertEquals(11, reply.what);
        assertEquals(4002, model.code);
        assertEquals("claimed", model.message);

        // Without data, the top-level code and message are used.
        model = run("{\"message\":\"busy\",\"code\":7}");
        assertEquals(11, reply.what);
        assertEquals(7, model.code);
        assertEquals("busy", model.message);

        // Bodies that are not JSON, including an empty body, give code 18.
        assertEquals(18, run("<html>not json</html>").code);
        assertEquals(18, run("").code);

        model = run(new SocketTimeoutException("read timed out"));
        assertEquals(11, reply.what);
        assertEquals(18, model.code);
        // A thrown exception gives code 18 with the network tip, not the exception's own text.
        assertEquals(app.getString(R.string.game_sdk_network_error_tips), model.message);
    }
}
