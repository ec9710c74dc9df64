/*
 * Checks that the manifest's launcher entry names a real Activity subclass and that the activity
 * reaches the resumed state when it is built with the launch intent. The class is loaded by the
 * name in the intent's component, so an entry that names a missing or non-Activity class fails at
 * forName or asSubclass.
 */
package com.velmeza.lasthero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The host's part: find the launcher activity in the manifest and start it as Android would.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void hostLaunchesTheLauncherActivity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("com.velmeza.lasthero", app.getPackageName());
		// getLaunchIntentForPackage returns null when no launcher activity is declared, which
		// would fail on the next line.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
		// Only create, start and resume run here, not setup's visible step.
		controller.create().start().resume();
		assertTrue(controller.get().isResumed());
	}
}
