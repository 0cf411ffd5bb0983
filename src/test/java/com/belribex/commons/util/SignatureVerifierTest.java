package com.belribex.commons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final String APP_CERT_MD5 = "c81db92bfe2bab41a9e5029142fd69e1";

    @Test
    public void thisBuildIsNotSignedWithTheAppsKeySoTheCheckRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(SignatureVerifier.checkSignature(app, app.getPackageName(), APP_CERT_MD5));
    }

    @Test
    public void theMd5OfTheFirstSigningCertificateIsCompared() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[]{new Signature("616263")}; // the bytes "abc"
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(SignatureVerifier.checkSignature(app, "com.example.signed", "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(SignatureVerifier.checkSignature(app, "com.example.signed", APP_CERT_MD5));
    }
}
