/*
 * Keeps the application context in a static field and, on Android versions below N, installs a
 * default TLS socket factory for HttpsURLConnection. On a background thread it copies the
 * platform's accepted CA certificates into a new in-memory key store, adds one certificate bundled
 * as a raw resource, and builds the factory from that store.
 */
package com.application.bmc.shaiganflm.Application;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.application.bmc.shaiganflm.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MainApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate, so getAppContext returns null before the application is
     * created.
     */
    private static Context context;


    public static String MyPREFERENCESappsetForCCL_BmcService = "appsetForCCL_BmcService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the thread starts, because manuallyAddSSLCertificates reads the raw
        // resource through getAppContext.
        MainApplication.context = getApplicationContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Run off the main thread because loading key stores and certificates does I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    manuallyAddSSLCertificates();
                }
            }).start();
        }
    }

    private void manuallyAddSSLCertificates() {
        try {

            // Get the default trust managers
            TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultTrustManagerFactory.init((KeyStore) null);
            TrustManager trustManagers[] = defaultTrustManagerFactory.getTrustManagers();
            X509TrustManager defaultTrustManager = (X509TrustManager) trustManagers[0];

            X509Certificate[] caCerts = defaultTrustManager.getAcceptedIssuers();
            KeyStore androidCAStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments creates an empty store for the copied entries.
            androidCAStore.load(null, null);

            for (int i = 0; i < caCerts.length; i++) {
                // Aliases use the array index so each entry is distinct; for example, the third
                // issuer is stored as androidCA_2.
                androidCAStore.setCertificateEntry("androidCA_" + i, caCerts[i]);
            }

            // Tell the android context to use this updated certificate store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Get from raw resc folder
            InputStream caInput = getAppContext().getResources().openRawResource(R.raw.ssl_certificate);
            Certificate ca = cf.generateCertificate(caInput);
            androidCAStore.setCertificateEntry("shaigan_certificate",ca);
            // Initialised only after the bundled certificate is added, so its managers accept
            // chains from the platform issuers and from that certificate.
            tmf.init(androidCAStore);

            SSLContext sslc = SSLContext.getInstance("TLS");
            sslc.init(null, tmf.getTrustManagers(), null);

            // Applies to HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());
            if (caInput != null) {
                caInput.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to get the application context
     *
     * @return returns the current context of the application
     */
    public static Context getAppContext() {
        return MainApplication.context;
    }
}
