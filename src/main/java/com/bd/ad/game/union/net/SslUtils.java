/*
 * Builds TLS socket settings and maps request failures to the numeric codes that ApiTask stores on
 * its model. buildSocketConfig chooses a trust manager in this order: the one passed in, else one
 * from the supplied certificates, else the platform default loaded when the class initializes. Key
 * managers come from an optional BKS key store. createSocketConfig supplies nothing, so it yields
 * a TLS context with the default trust manager and no key managers. getErrorCode is separate from
 * the TLS code and only classifies a throwable.
 */
package com.bd.ad.game.union.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    public static final String TAG = "i";

    // Fallback when no certificates are supplied: the platform's default trust store.
    private static X509TrustManager trustManager = defaultTrustManager();

    /**
     * The platform's default hostname check, kept for use within this package.
     */
    static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static SslConfig createSocketConfig() {
        return buildSocketConfig(null, null, null, new InputStream[0]);
    }

    /**
     * Pairs the socket factory with the trust manager it was built from, so both can be passed on
     * together.
     */
    static class SslConfig {
        SSLSocketFactory socketFactory;
        X509TrustManager trustManager;
    }

    /**
     * Runs during class initialization, where a null KeyStore selects the system trust store. A
     * failure becomes an AssertionError, and the class then fails to initialize.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return findX509TrustManager(factory.getTrustManagers());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static SslConfig buildSocketConfig(X509TrustManager trustManager, InputStream keyStore, String password, InputStream... certificates) {
        SslConfig sslConfig = new SslConfig();

        try {
            KeyManager[] keyManagers = loadKeyManagers(keyStore, password);
            TrustManager[] certificateTrustManagers = loadTrustManagers(certificates);
            X509TrustManager manager = trustManager;
            if (trustManager == null) {
                // Certificates count only when loadTrustManagers succeeds. On a loading error it
                // returns null, and the default trust manager is used instead.
                if (certificateTrustManagers != null) {
                    manager = findX509TrustManager(certificateTrustManagers);
                } else {
                    manager = SslUtils.trustManager;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers leave SSLContext to use its defaults. The trust array always holds
            // exactly the one chosen manager.
            sslContext.init(keyManagers, new TrustManager[]{manager}, null);
            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = manager;
            return sslConfig;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] loadKeyManagers(InputStream keyStore, String password) {
        // Both the stream and the password are needed. Without either, and also after a printed
        // load error, no key managers are returned.
        if (keyStore == null || password == null) {
            return null;
        }

        try {
            KeyStore store = KeyStore.getInstance("BKS");
            store.load(keyStore, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, password.toCharArray());
            return factory.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) {
            return null;
        }

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null);
            // Each certificate gets its index as its alias, so three streams are stored as "0",
            // "1" and "2". Each non-null stream is closed after it is read.
            int i = 0;
            while (i < certificates.length) {
                InputStream inputStream = certificates[i];
                trustStore.setCertificateEntry(Integer.toString(i), certificateFactory.generateCertificate(inputStream));
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first X509 manager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager manager : trustManagers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        return null;
    }

    /**
     * Maps a failure to a code for the model. Example: a SocketException gives 15, which becomes
     * 12 when the context is non-null and j.c(context) is false, and stays 15 with a null context.
     */
    public static int getErrorCode(Context context, Throwable th) {
        int errorCode;
        // Order matters: SocketTimeoutException, SocketException and SSLPeerUnverifiedException
        // are all IOExceptions, so their branches must come before the IOException branch. For
        // example, an SSLPeerUnverifiedException gives 21 rather than 15.
        if (th instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (th instanceof SocketException) {
            com.bytedance.common.utility.g.a(TAG, "api socket exception: " + th);
            errorCode = 15;
        } else if (th instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            com.bytedance.common.utility.g.a(TAG, "api ssl exception: " + th);
        } else if (th instanceof IOException) {
            com.bytedance.common.utility.g.a(TAG, "api io exception: " + th);
            errorCode = 15;
        } else {
            com.bytedance.common.utility.g.d(TAG, "api exception: " + th);
            errorCode = 18;
        }

        // Network and timeout errors are reported as "not connected" when no network is available.
        return context != null && (errorCode == 15 || errorCode == 14) && !com.bytedance.common.utility.j.c(context) ? 12 : errorCode;
    }
}
