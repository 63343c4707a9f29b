/*
 * Builds a TLS SSLContext and an X509 trust manager lazily, once per instance, and shares them
 * through the singleton. getSslContext gets its trust manager from getTrustManager. Both methods
 * lock the same instance, and Java monitors are reentrant, so the nested call does not block.
 */
package com.alvabex.android.common.businesslib.common.network;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The app's TLS setup: an SSLContext on the system trust store, and that trust manager.
 */
public class HostProvider {
    public static final HostProvider instance = new HostProvider();

    private SSLContext sslContext;
    private X509TrustManager trustManager;

    public synchronized SSLContext getSslContext() {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{getTrustManager()}, null);
                sslContext = context;
            } catch (Exception e) {
                // Nothing is cached on failure, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return sslContext;
    }

    public synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    // The first X509TrustManager the factory returns is the one kept.
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return trustManager;
    }
}
