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

    static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * No key store and no certificates: the empty array makes loadTrustManagers return null, so
     * the platform default trust manager is used.
     */
    static SslConfig createSocketConfig() {
        return buildSocketConfig(null, null, null, new InputStream[0]);
    }

    static class SslConfig {
        SSLSocketFactory socketFactory;
        X509TrustManager trustManager;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return findX509TrustManager(factory.getTrustManagers());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Trust source order: the passed trustManager, then the given certificates, then the platform
     * default. Algorithm or key setup failures are thrown as AssertionError.
     */
    private static SslConfig buildSocketConfig(X509TrustManager trustManager, InputStream keyStore, String password, InputStream... certificates) {
        SslConfig sslConfig = new SslConfig();

        try {
            KeyManager[] keyManagers = loadKeyManagers(keyStore, password);
            TrustManager[] buildInTrustManagers = loadTrustManagers(certificates);
            X509TrustManager manager = trustManager;
            if (trustManager == null) {
                if (buildInTrustManagers != null) {
                    manager = findX509TrustManager(buildInTrustManagers);
                } else {
                    manager = SslUtils.trustManager;
                }
            }
            SSLContext instance = SSLContext.getInstance("TLS");
            instance.init(keyManagers, new TrustManager[]{manager}, null);
            sslConfig.socketFactory = instance.getSocketFactory();
            sslConfig.trustManager = manager;
            return sslConfig;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e2) {
            throw new AssertionError(e2);
        }
    }

    /**
     * Needs both a key store and a password. Otherwise, or on any load failure, it returns null
     * and SSLContext uses its default key managers.
     */
    private static KeyManager[] loadKeyManagers(InputStream keyStore, String password) {
        if (keyStore == null || password == null) {
            return null;
        }

        try {
            KeyStore instance = KeyStore.getInstance("BKS");
            instance.load(keyStore, password.toCharArray());
            KeyManagerFactory instance2 = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            instance2.init(instance, password.toCharArray());
            return instance2.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each certificate is stored under its index as alias ("0", "1", ...), and each stream is
     * closed after reading, so callers cannot reuse them. Any failure returns null, which leads
     * buildSocketConfig to the default trust manager unless one was passed.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) {
            return null;
        }

        try {
            CertificateFactory instance = CertificateFactory.getInstance("X.509");
            KeyStore instance2 = KeyStore.getInstance(KeyStore.getDefaultType());
            instance2.load(null);
            int i = 0;
            int length = certificates.length;
            int i2 = 0;
            while (i < length) {
                InputStream inputStream = certificates[i];
                int i3 = i2 + 1;
                instance2.setCertificateEntry(Integer.toString(i2), instance.generateCertificate(inputStream));
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                i++;
                i2 = i3;
            }

            TrustManagerFactory instance3 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance3.init(instance2);
            return instance3.getTrustManagers();
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * The first X509TrustManager wins; returns null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager2 : trustManagers) {
            if (trustManager2 instanceof X509TrustManager) {
                return (X509TrustManager) trustManager2;
            }
        }
        return null;
    }

    /**
     * Codes: 14 timeout, 15 socket or other I/O failure, 21 unverified peer, 18 anything else.
     */
    public static int getErrorCode(Context context, Throwable th) {
        int errorCode;
        // Order matters: SocketTimeoutException and SSLPeerUnverifiedException are both
        // IOExceptions and must be tested before the IOException branch, or they would map to 15.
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
