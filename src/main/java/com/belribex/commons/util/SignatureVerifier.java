package com.belribex.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import java.security.MessageDigest;

/**
 * Launch-time integrity checks: the MD5 of the package's signing certificate must equal the
 * expected value, and a debuggable build is not allowed to run.
 */
public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    /** Kills the process when the application is marked debuggable. */
    public static void killIfDebuggable(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * True only when the first signing certificate of packageName has the given MD5 (hex, any
     * case). A package without signatures, or one that cannot be read, fails.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature(Context context, String packageName, String expectedMd5) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            return md5Hex(signatures[0].toByteArray()).equalsIgnoreCase(expectedMd5);
        } catch (Exception e) {
            return false;
        }
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
