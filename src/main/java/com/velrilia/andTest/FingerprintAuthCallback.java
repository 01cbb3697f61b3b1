/*
 * Receives fingerprint authentication results from FingerprintManager and records them in
 * package-visible flags that callers poll instead of being notified. startAuthentication begins a
 * scan with a fresh CancellationSignal. stopAuthentication cancels that scan and sets
 * cancelRequested, so a later error is not recorded. The flags are only ever set here, never
 * cleared; FingerprintHelper.setListening clears them between attempts.
 */
package com.velrilia.andTest;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {


	private CancellationSignal cancellation;
    private final FingerprintManager manager;
    private boolean cancelRequested;

    boolean finished = false;
    boolean succeeded = false;
    boolean failed = false;
    boolean lockedOut = false;
    boolean canceled = false;

	FingerprintAuthCallback(FingerprintManager fingerprintManager) {
		manager = fingerprintManager;
	}

	/**
	 * Does nothing, leaving every flag as it was, when no sensor is detected or no fingerprint is
	 * enrolled.
	 */
	public void startAuthentication(FingerprintManager.CryptoObject cryptoObject) {
		if (!isHardwareAvailable()) {
			return;
		}
		cancellation = new CancellationSignal();
        cancelRequested = false;
		manager.authenticate(cryptoObject, cancellation, 0, this, null);
	}

	public boolean isHardwareAvailable() {
		return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
	}

	public void stopAuthentication() {
		if (cancellation != null) {
            cancelRequested = true;
            cancellation.cancel();
			cancellation = null;
		}
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		if (errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            lockedOut = false;
            finished = true;
            canceled = true;
		} else if (!cancelRequested) {
            lockedOut = true;
            finished = true;
            canceled = false;
		}
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        succeeded = true;
        finished = true;
	}

    @Override
    public void onAuthenticationFailed() {
        failed = true;
        finished = true;
    }
}
