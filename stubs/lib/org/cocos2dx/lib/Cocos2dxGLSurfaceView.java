/*
 * Stand-in for the Java part of the cocos2d-x engine (the engine is a host, not in this project):
 * the game's GL view. There is no GL here; the view's GL thread is one background thread of its
 * own that runs queued events in order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private ExecutorService mGLThread;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Attaching the renderer starts the view's GL thread, as GLSurfaceView.setRenderer does.
	 */
	public synchronized void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		// The renderer argument is ignored here, while the cocos2d-x view keeps it and hands it to
		// GLSurfaceView.setRenderer.
		if (mGLThread == null) {
			mGLThread = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "GLThread");
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	/**
	 * Like GLSurfaceView, this fails until a renderer is attached.
	 */
	@Override
	public synchronized void queueEvent(Runnable r) {
		if (mGLThread == null)
			throw new IllegalStateException("setCocos2dxRenderer has not been called");
		mGLThread.execute(r);
	}
}
