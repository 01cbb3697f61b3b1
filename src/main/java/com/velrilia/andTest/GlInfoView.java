package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrilia.andInfo.R;

class GlInfoView extends GLSurfaceView {

	/**
	 * This is filled in on the GL thread by GlInfoRenderer. An empty value means it has not been
	 * read yet.
	 */
	public static volatile String glVendor = "";
	public static volatile String glRenderer = "";
	private GlInfoRenderer renderer;

	private static GlInfoView instance;
	private static LinearLayout dummyLayout;
	private static boolean ready;

	public GlInfoView(Context context) {
		super(context);
		try {
			// A GLES 2 context is requested. Errors are swallowed, so renderer may stay null.
			setEGLContextClientVersion(2);
			renderer = new GlInfoRenderer();
			setRenderer(renderer);
			requestRender();
		} catch (Exception ex) {
		}
	}

	// attaches a 1x1 GL surface so the renderer can read the GL vendor and renderer strings
	public static void attach(Activity activity) {
		try {
			ready = false;
			if (ScrollingActivityStart.isAndInfo() || ScrollingActivityStart.isAndTest()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					// The view is attached only once per process. After the vendor has been read,
					// later calls leave ready false.
					if (glVendor.length() == 0) {
						instance = new GlInfoView(activity);
						dummyLayout = activity.findViewById(R.id.dummy);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
						instance.setLayoutParams(params);
						dummyLayout.addView(instance);
						ready = true;
					}
				}
			}
		} catch (Exception ex) {
			ready = false;
		}
		try {
			// If setup failed after the view was created, the placeholder layout is hidden.
			if (!ready) {
				if (instance != null) {
					if (dummyLayout != null) {
						dummyLayout.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception ex) {
			ready = false;
		}
	}

	public static boolean isReady() {
		return instance != null && dummyLayout != null && ready;
	}

	/**
	 * Removes the GL view and hides the placeholder. The static view and layout are cleared, so
	 * they no longer hold the Activity, and isReady reports false.
	 */
	public static void detach() {
		try {
			if (dummyLayout != null) {
				dummyLayout.removeAllViews();
			}
		} catch (Exception ex) {
		}
		try {
			if (dummyLayout != null) {
				dummyLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		}
		instance = null;
		dummyLayout = null;
	}

}
