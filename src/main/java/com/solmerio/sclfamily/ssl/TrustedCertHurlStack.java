package com.solmerio.sclfamily.ssl;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.HurlStack;
import com.solmerio.sclfamily.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * Extends Volley's HurlStack and sets up an SSLContext and SSLSocketFactory with a custom loaded KeyStore.
 * The code below sets up a custom KeyStore to use one single trusted certificate under
 * "res/raw/certification_authority".
 * The configured SSLContext is used to create a new SSLSocketFactory which is set on every
 * connection created by this stack.
 *
 */

public class TrustedCertHurlStack extends HurlStack {

    // Context, from which resource will be loaded
    private Context context;

    public TrustedCertHurlStack(Context context) {
        super();
        this.context = context;
    }

    // This method will setup a custom SSL context and returns new instance of SSLSocketFactory
    private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // 1) Get the certificate from raw resource
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The raw resource must hold a certificate that the X.509 CertificateFactory can read.
        InputStream caInput = context.getResources().openRawResource(R.raw.certification_authority);
        Certificate cert = cf.generateCertificate(caInput);
        caInput.close();

        // 2) Create a KeyStore containing our trusted CAs

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream creates an empty store, so the resource certificate becomes
        // its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("certificate", cert);

        // 3) Create a TrustManager that trusts the CAs in our KeyStore

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers from this factory check chains only against the certificate in this
        // store.
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        // 4) Create an SSLContext that uses our TrustManager

        SSLContext context = SSLContext.getInstance("TLS");
        // The context is built with no key managers and the default random source, and it uses
        // only the wrapped trust managers.
        context.init(null, wrappedTrustManagers, null);

        // 5) Build new custom SSLSocketFactory and return it
        return context.getSocketFactory();
    }

    // Wraps the first trust manager; failed checks are logged and rejected
    private TrustManager[] wrapTrustManagers(final TrustManager[] trustManagers) {
        // The cast assumes the factory's first trust manager handles X.509; any further managers
        // it returns are not used.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            // For a non-empty chain the leaf's validity dates are checked against
                            // the current time before the delegate validates the path; a null or
                            // empty chain goes straight to the delegate.
                            if (chain != null && chain.length > 0) {
                                chain[0].checkValidity();
                            }
                            originalTrustManager.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            if (chain != null && chain.length > 0) {
                                chain[0].checkValidity();
                            }
                            originalTrustManager.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    // Overriding createConnection method of original implementation with only single change
    // - to set custom SSLSocketFactory
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // Requires an https URL: only then does the base stack return an HttpsURLConnection that
        // this cast accepts.
        HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);

        try {
            // Set new SSLSocketFactory on this connection
            SSLSocketFactory sslSocketFactory = createSslSocketFactory();
            connection.setSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            // Without the pinned socket factory the connection is not made at all.
            throw new IOException(e);
        }

        return connection;
    }
}
