package com.velrilia.andTest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera permission before a guided run that holds only the camera test, then starts
 * the walk.
 */
public class Permission_activity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request code 12. The result handler below does not check the code, since this is the
		// only request made here.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 12);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial is counted; the walk then goes on either way, and without the permission it
		// passes the camera test by.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			PermissionRequester.recordDenial(this, Manifest.permission.CAMERA);
		}
		startActivity(ScrollingActivityStart.nextTestIntent(this, 0));
		// Finished so this screen is not left behind the walk's first screen.
		finish();
	}
}
