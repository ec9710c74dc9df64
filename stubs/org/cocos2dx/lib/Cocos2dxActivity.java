// Stand-in for the Cocos2d-x engine's activity. The engine, its GL view and renderer are not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	// There is no GL view here: the runnable runs at once on a thread of its own that stands for the GL thread, and the caller waits for it.
	public void runOnGLThread(Runnable runnable) {
		// The engine queues the runnable on its GL view and returns at once, but this blocks until
		// the runnable has finished, so its effects are visible when the call returns.
		Thread glThread = new Thread(runnable, "GLThread");
		glThread.start();
		try {
			glThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
