/*
 * Checks under Robolectric that the manifest starts HandsomeApplication, that its static context
 * is the application context, and that the app_name string resolves.
 */
package com.syverio.sensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandsomeApplicationTest {

	@Test
	public void startsFromManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof HandsomeApplication);
		// The check is for identity, not equality, so the static field must hold the very context
		// object that the framework returns.
		assertSame(app.getApplicationContext(), HandsomeApplication.mContext);
		assertEquals("Sensity", app.getString(R.string.app_name));
	}
}
