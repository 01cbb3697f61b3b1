package com.velrilia.andTest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class SignatureChecker {

    /**
     * Returns 0x22 when isAndInfo is true or a signature digest matches the fragment for the
     * current variant; otherwise 0x4c.
     */
    public static int checkSignature(final Context context) {
        try {
            if (ScrollingActivityStart.isAndInfo())
                return 0x22;

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each signature is SHA-hashed and Base64-encoded, then checked for a variant-specific
            // fragment; the first match returns.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if (ScrollingActivityStart.isAndTest()) {
                    if (currentSignature.contains("QAJTN"))
                        return 0x22;
                }
                else if (ScrollingActivityStart.isStressTest()) {
                    if (currentSignature.contains("QAJTN"))
                        return 0x22;
                }
                else if (ScrollingActivityStart.isAtestPro()) {
                    if (currentSignature.contains("q1YA"))
                        return 0x22;
                }
            }
        } catch (Exception e) {
        }

        // Also reached on any exception, or when no variant check applies.
        return 0x4c;

    }

    /**
     * Leaves only test 0 enabled with duration 1; unlike the presets, resetState is not called.
     */
    public static void selectFirstTestOnly() {
        ScrollingActivityStart.testDuration = 1;
        for (int i = 0; i < 32; i++) {
            ScrollingActivityStart.runTest[i] = false;
        }

        ScrollingActivityStart.runTest[0] = false;
        ScrollingActivityStart.runTest[1] = false;
        ScrollingActivityStart.runTest[2] = false;
        ScrollingActivityStart.runTest[10] = false;
        ScrollingActivityStart.runTest[11] = false;

        ScrollingActivityStart.runTest[6] = false;
        ScrollingActivityStart.runTest[7] = false;
        ScrollingActivityStart.runTest[4] = false;
        ScrollingActivityStart.runTest[5] = false;

        ScrollingActivityStart.runTest[3] = false;
        ScrollingActivityStart.runTest[8] = false;
        ScrollingActivityStart.runTest[9] = false;

        ScrollingActivityStart.runTest[12] = false;
        ScrollingActivityStart.runTest[13] = false;
        ScrollingActivityStart.runTest[14] = false;
        ScrollingActivityStart.runTest[15] = false;
        ScrollingActivityStart.runTest[16] = false;

        ScrollingActivityStart.runTest[0] = true;
    }
}
