package com.prilano.marketing.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * A utility class for getting configuration data.
 */
public class ConfigurationUtils {

    /**
     * The X500Principal (an object which represents an identifying name) that is used only for Android debug certificates. If an APK has a certificate with this
     * principal, then it is a debug build.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Whether or not this build is a development build.
     */
    private static Boolean _isDevelopmentBuild = null;

    /**
     * Indicates whether or not we are running in a development build.
     *
     * @param context
     *            the current <code>Context</code>, which is required in order to get the signing certificate of the APK.
     * @return <code>true</code> if we are running in a development build and <code>false</code> if we are running in a release build.
     */
    public static boolean isDevelopmentBuild(Context context) {
        // Computed once per process and cached in a static field. Concurrent first calls may each
        // run the check.
        if (_isDevelopmentBuild == null) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                final Signature[] signatures = packageInfo.signatures;
                // An APK that reports no signatures is treated as a development build.
                if (signatures == null || signatures.length == 0) {
                    _isDevelopmentBuild = true;
                } else {
                    for (final Signature signature : signatures) {
                        // A signature with this hash code counts as a development build without
                        // its certificate being parsed.
                        if (signature.hashCode() == 348984625) {
                            _isDevelopmentBuild = true;
                            break;
                        }
                        // Otherwise the signature is parsed as an X.509 certificate and its
                        // subject is compared with DEBUG_DN. A signature that fails to parse is
                        // ignored.
                        try {
                            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
                            final InputStream inputStream = new ByteArrayInputStream(signature.toByteArray());
                            final X509Certificate certificate = (X509Certificate)factory.generateCertificate(inputStream);
                            final X500Principal principal = certificate.getSubjectX500Principal();
                            if (principal.equals(DEBUG_DN)) {
                                _isDevelopmentBuild = true;
                                break;
                            }
                        } catch (final CertificateException exception) {
                            // Not a readable X.509 certificate; skip it.
                        }
                    }
                    // No signature matched, so this is a release build.
                    if (_isDevelopmentBuild == null) {
                        _isDevelopmentBuild = false;
                    }
                }
            } catch (final PackageManager.NameNotFoundException exception) {
                // If the own package cannot be looked up, this is treated as a release build.
                _isDevelopmentBuild = false;
            }
        }
        return _isDevelopmentBuild;
    }
}
