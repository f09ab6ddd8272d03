/*
 * Pins the integer SslUtils.getErrorCode returns for each exception type, with and without an
 * active network. With a network, and whenever the Context is null, the online codes apply; after
 * the shadow ConnectivityManager reports no active network, the timeout, socket and plain IO
 * errors all give the same offline code, while the SSL peer error and the IllegalStateException
 * keep their codes.
 */
package com.bd.ad.game.union.net;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SslUtilsTest {

    @Test
    public void errorCodesFollowTheExceptionAndTheNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        Throwable[] errors = {new SocketTimeoutException(), new SocketException(), new SSLPeerUnverifiedException("peer"),
                new IOException(), new IllegalStateException()};
        // online[i] and offline[i] pair with errors[i] by index, so the three arrays must keep the
        // same length and order.
        int[] online = {14, 15, 21, 15, 18};
        int[] offline = {12, 12, 21, 12, 18};
        for (int i = 0; i < errors.length; i++) {
            assertEquals(online[i], SslUtils.getErrorCode(app, errors[i]));
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < errors.length; i++) {
            assertEquals(offline[i], SslUtils.getErrorCode(app, errors[i]));
            // A null context must still give the online codes while no network is active, so the
            // test expects the network state to be read only through the given context.
            assertEquals(online[i], SslUtils.getErrorCode(null, errors[i]));
        }
    }
}
