package com.draremex.http;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The TLS sockets of the Apache client. It trusts the certificates of the given store; an empty
 * store (as the callers pass) stands for the platform's trusted certificates.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * A store with no entries is passed as null too. size() throws KeyStoreException for a store
     * that was never loaded.
     */
    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // A null store makes SSLSocketFactory use the platform's trust managers
        super(truststore != null && truststore.size() > 0 ? truststore : null);
    }
}
