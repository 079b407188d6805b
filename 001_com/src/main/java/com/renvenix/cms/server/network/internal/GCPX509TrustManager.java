/*
 * Checks server certificates by wrapping the first X509 trust manager that a default-algorithm
 * TrustManagerFactory builds from the given key store. Client checks and accepted issuers go
 * straight to it; server chains must be non-empty and pass it, and a one-certificate chain must
 * also be within its validity dates.
 */
package com.renvenix.cms.server.network.internal;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GCPX509TrustManager implements X509TrustManager
{
    private X509TrustManager standardTrustManager = null;
 
    /**
     * Throws NoSuchAlgorithmException when the factory yields no trust managers; otherwise the
     * first one is cast to X509TrustManager.
     */
    public GCPX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException
    {
        TrustManagerFactory tf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tf.init(keystore);
        TrustManager[] tms = tf.getTrustManagers();
        if(tms.length == 0)
            throw new NoSuchAlgorithmException("no trust manager found");
        standardTrustManager = (X509TrustManager)tms[0];
    }
 
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
    {
        standardTrustManager.checkClientTrusted(certificates, authType);
    }
 
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
    {
        // A lone certificate is first checked against the current time, which throws if it is
        // expired or not yet valid.
        if (certificates != null && certificates.length == 1)
        {
            X509Certificate certificate = certificates[0];
            certificate.checkValidity();
        }
        // The chain must also be trusted by the key store's trust manager
        if (certificates != null && certificates.length > 0)
        {
            standardTrustManager.checkServerTrusted(certificates, authType);
        }
        else
        {
            // Null or empty chains are refused outright rather than passed on.
            throw new CertificateException("Server certificate chain is empty");
        }
    }
 
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return standardTrustManager.getAcceptedIssuers();
    }
}
