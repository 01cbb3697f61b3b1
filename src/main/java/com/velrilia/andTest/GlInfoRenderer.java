package com.velrilia.andTest;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Used only to capture GL vendor and renderer strings. It never draws anything.
 */
class GlInfoRenderer implements GLSurfaceView.Renderer {

	public String status = "";

	public GlInfoRenderer() {
		super();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			// This runs on the GL thread. The static fields are volatile, so the UI thread sees
			// the strings once they are written.
			GlInfoView.glVendor = gl.glGetString(GL10.GL_VENDOR);
			GlInfoView.glRenderer = gl.glGetString(GL10.GL_RENDERER);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

}
