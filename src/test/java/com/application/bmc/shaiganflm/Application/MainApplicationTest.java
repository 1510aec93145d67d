/*
 * Checks under Robolectric that the application class the manifest names is MainApplication and
 * that its static getAppContext returns that same object. It also checks that the raw resource
 * ssl_certificate parses as an X.509 certificate whose subject is CN=crm.example.
 */
package com.application.bmc.shaiganflm.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.application.bmc.shaiganflm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void keepsTheAppContextAndShipsAnX509Certificate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(MainApplication.class, app.getClass());
        // This is assertSame, not assertEquals, because the stored context must be the very
        // instance Robolectric created.
        assertSame(app, MainApplication.getAppContext());
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getResources().openRawResource(R.raw.ssl_certificate));
        assertEquals("CN=crm.example", certificate.getSubjectX500Principal().getName());
    }
}
