/*
 * Builds a matching SSLSocketFactory and X509TrustManager pair. Trust comes from the given X.509
 * certificate streams when they load, or else from the platform default store. A client key comes
 * from an optional PKCS12 stream and password. On API 19 and below the factory is wrapped in
 * LegacySslSocketFactory. Algorithm, key store and key management failures become AssertionError,
 * while certificate loading failures are printed and fall back to the default trust store.
 */
package com.fenmevia.belribex.net.ssl;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL Socket Config
 */
public final class SslSocketConfig {

    /**
     * The certificate streams are closed during loading; the bksFile stream is not closed here.
     */
    public static SslParams create(InputStream[] certificates, InputStream bksFile, String password) {

        SslParams sslParams = new SslParams();
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager x509TrustManager;
            // Null when no certificates were given or any of them failed to load.
            if (trustManagers != null) {
                x509TrustManager = findX509TrustManager(trustManagers);
            } else {
                // No usable certificates given: use the platform's default trust store
                TrustManagerFactory defaultFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore selects the system CA store.
                defaultFactory.init((KeyStore) null);
                x509TrustManager = findX509TrustManager(defaultFactory.getTrustManagers());
            }
            // Null key managers mean no client certificate is offered. Only the chosen X509
            // manager is installed, so sslParams.trustManager is exactly the one the context uses.
            sslContext.init(keyManagers, new TrustManager[]{x509TrustManager}, null);
            sslParams.trustManager = x509TrustManager;

            // KITKAT is API 19, so API 19 and earlier get the wrapped factory.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                sslParams.socketFactory = new LegacySslSocketFactory(sslContext.getSocketFactory());
            } else {
                sslParams.socketFactory = sslContext.getSocketFactory();
            }

            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            // Checked setup failures become unchecked errors, so callers need no throws clause.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the result of create, which sets both fields together.
     */
    public static final class SslParams {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Load certificate streams.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        TrustManager[] result = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                // Creating a KeyStore containing our trusted CAs
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading from null creates an empty store for the certificates to be added to.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are "0", "1", "2" by position, so each certificate gets its own
                    // entry.
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias,
                            certificateFactory.generateCertificate(certificate));

                    try {
                        if (certificate != null) {
                            certificate.close();
                        }
                    } catch (IOException ignored) {

                    }
                }

                // Creating a TrustManager that trusts the CAs in our KeyStore
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) keyStore);
                result = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any failure drops every certificate and returns null, so one bad stream out of
                // three leaves create using the default store.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Load the client key from a PKCS12 stream.
     */
    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        KeyManager[] result = null;
        // Both the stream and the password are needed; otherwise no client key managers are made.
        if (bksFile != null && password != null) {
            try {
                // Client Key
                KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
                // The same password opens the store and recovers the key.
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory =
                        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                result = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                throw new AssertionError(e);
            } catch (NoSuchAlgorithmException e) {
                throw new AssertionError(e);
            } catch (UnrecoverableKeyException e) {
                throw new AssertionError(e);
            } catch (CertificateException e) {
                throw new AssertionError(e);
            } catch (IOException e) {
                throw new AssertionError(e);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager result = null;
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                result = (X509TrustManager) trustManager;
                break;
            }
        }
        return result;
    }
}
