/*
 * Sets up, in a process-wide singleton, the TLS context used as the default for
 * HttpsURLConnection.
 */
package com.dradario.network.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsManager {
    private static final HttpsManager INSTANCE = new HttpsManager();
    private SSLContext sslContext;

    public static HttpsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up, once, the TLS context that HTTPS connections to the servers use; it trusts the
     * device's certificate store.
     */
    public synchronized void initRemoteCertificate() throws GeneralSecurityException {
        // Makes repeated calls no-ops; synchronized ensures that concurrent first calls build the
        // context only once.
        if (sslContext != null) {
            return;
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        // Affects every HttpsURLConnection created after this call in the process, not only
        // connections opened by this class.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Assigned last, so if any earlier step throws, sslContext stays null and the next call
        // tries again.
        sslContext = context;
    }
}
