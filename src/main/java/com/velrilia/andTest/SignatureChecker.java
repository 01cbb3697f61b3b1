/*
 * Returns one of two integer codes, depending on whether a digest of the app's signing
 * certificates contains a marker chosen for the current app variant. It also offers a preset that
 * enables only the first test.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class SignatureChecker {

    public static int checkSignature(final Context context) {
        try {
            // When isAndInfo() is true, the signature is not examined at all.
            if (ScrollingActivityStart.isAndInfo())
                return 0x22;

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each signature is hashed with MessageDigest "SHA" and Base64-encoded, and the first
            // encoding containing the marker for the active variant returns 0x22. If no variant
            // predicate is true, every signature is skipped.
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

        // Reached when no signature matched or when any exception occurred, for example a missing
        // package or an unavailable digest.
        return 0x4c;

    }

    public static void selectFirstTestOnly() {
        ScrollingActivityStart.initialItem = 1;
        // As in the AppSettings presets, all 32 slots are cleared first, leaving only slot 0
        // enabled with initialItem 1.
        for (int i = 0; i < 32; i++) {
            ScrollingActivityStart.testEnabled[i] = false;
        }

        ScrollingActivityStart.testEnabled[0] = false;
        ScrollingActivityStart.testEnabled[1] = false;
        ScrollingActivityStart.testEnabled[2] = false;
        ScrollingActivityStart.testEnabled[10] = false;
        ScrollingActivityStart.testEnabled[11] = false;

        ScrollingActivityStart.testEnabled[6] = false;
        ScrollingActivityStart.testEnabled[7] = false;
        ScrollingActivityStart.testEnabled[4] = false;
        ScrollingActivityStart.testEnabled[5] = false;

        ScrollingActivityStart.testEnabled[3] = false;
        ScrollingActivityStart.testEnabled[8] = false;
        ScrollingActivityStart.testEnabled[9] = false;

        ScrollingActivityStart.testEnabled[12] = false;
        ScrollingActivityStart.testEnabled[13] = false;
        ScrollingActivityStart.testEnabled[14] = false;
        ScrollingActivityStart.testEnabled[15] = false;
        ScrollingActivityStart.testEnabled[16] = false;

        ScrollingActivityStart.testEnabled[0] = true;
    }
}
