/*
 * Finds the app's launcher activity through the package manager, starts it in Robolectric with
 * that same launch Intent, and prints every visible non-empty text in its window. It also prints
 * the Intent the start screen went on to start, then draws the decor view onto a Canvas and writes
 * the pixels to a PNG. Native graphics mode is what makes that drawing produce real pixels.
 */
package com.velrilia.andTest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, inside Robolectric (the host): prints the texts on the start
 * screen and the Intent it started, and saves target/start-screen.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The launcher Intent is limited to this package; get(0) takes the first match and throws
		// IndexOutOfBoundsException if the manifest declares no launcher activity.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(context, info.activityInfo.name);
		// The resolved class name is loaded by reflection, so whichever activity the manifest
		// marks as launcher is started without naming it here.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();
		System.out.println("Started " + info.activityInfo.name);
		printTexts(activity.getWindow().getDecorView());
		// Prints null when the start screen started nothing.
		System.out.println("It started: " + shadowOf(activity).getNextStartedActivity());
		View root = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the laid-out decor view is still 0 wide
		// or 0 high.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree, so hidden
		// texts are never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
