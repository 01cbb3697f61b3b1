/*
 * Wraps a FingerprintAuthCallback for an Activity. setCryptoObject supplies the crypto object,
 * authenticate starts a scan and cancel stops it. The is/has getters read the callback's flags
 * directly, so results are obtained by polling them, and setListening resets the flags before a
 * new attempt.
 */
package com.velrilia.andTest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

	private FingerprintManager.CryptoObject cryptoObject;
	private FingerprintAuthCallback authCallback;

	FingerprintHelper(Activity activity) {
		FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
		authCallback = new FingerprintAuthCallback(fingerprintManager);
	}

	public void authenticate() {
		// Passes null as the crypto object when setCryptoObject was never called.
		authCallback.startAuthentication(cryptoObject);
	}

	public void setCryptoObject(FingerprintManager.CryptoObject object) {
		cryptoObject = object;
	}

	/**
	 * The listening value is written directly into the finished flag. On false, the result flags
	 * are cleared, canceled among them.
	 */
	public void setListening(boolean listening) {
		authCallback.finished = listening;
		// The callback only ever sets these flags, so without this clearing a new attempt would
		// still report the previous attempt's outcome.
		if (!listening) {
            authCallback.succeeded = false;
            authCallback.lockedOut = false;
            authCallback.failed = false;
            authCallback.canceled = false;
		}
	}

	public void cancel() {
		authCallback.stopAuthentication();
	}

	public boolean isFinished() {
		return authCallback.finished;
	}

	public boolean isSucceeded() {
		return authCallback.succeeded;
	}

	public boolean isLockedOut() {
		return authCallback.lockedOut;
	}

	public boolean hasFailed() {
		return authCallback.failed;
	}

	public boolean isCanceled() {
		return authCallback.canceled;
	}

}
