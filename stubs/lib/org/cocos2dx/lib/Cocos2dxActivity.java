/*
 * Stand-in for the Java part of the cocos2d-x engine (the engine is a host, not in this project):
 * the activity that owns the game's GL view and hands work to its GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
		mGLSurfaceView = view;
	}

	/**
	 * Queues the runnable on the GL thread of the view given to setGLSurfaceView; runnables run
	 * one at a time in the order queued.
	 */
	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
