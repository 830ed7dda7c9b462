/*
 * Supplies an Apache HttpClient SSL socket factory whose sockets come from a TLS context with a
 * trust manager that performs no checks, and whose host name verifier allows any name. getDefault
 * builds it with an empty key store of the platform's default type, which only satisfies the
 * superclass constructor. The sockets themselves come from mContext, not from that store.
 */
package de.norrolio.signdocmobile.utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * A socket factory that accepts every certificate and host name. Used only when the active
 * profile says to ignore SSL validity.
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

    /**
     * Initialized in the constructor before any socket is made; both createSocket methods rely on
     * that.
     */
    private final SSLContext mContext = SSLContext.getInstance("TLS");

    private TrustAllSSLSocketFactory(KeyStore truststore) throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        mContext.init(null, new TrustManager[] { trustAll }, null);
        setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket using the no-check context rather than the
        // superclass's own.
        return mContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return mContext.getSocketFactory().createSocket();
    }

    public static SSLSocketFactory getDefault() throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableKeyException {
        KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // load(null, null) creates an empty store; its checked exceptions are rewrapped as
            // KeyStoreException to fit the declared throws.
            truststore.load(null, null);
        } catch (IOException | CertificateException e) {
            throw new KeyStoreException(e);
        }
        return new TrustAllSSLSocketFactory(truststore);
    }
}
