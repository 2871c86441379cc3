/*
 * Checks that the guide shown on first launch, once finished, asks whether to show it again, and
 * that the answer decides the next launch. Calling freshStart mid-test acts as a new process while
 * shared preferences are kept.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstLaunchTest extends AppTest {

	/** Launcher, guide to its end, back to the scanner, which asks about the guide. */
	private AlertDialog stepThroughGuide() {
		assertTrue(launch() instanceof CaptureActivity);
		IndexView guide = follow(IndexView.class);
		ViewFlipper flipper = guide.findViewById(R.id.viewFlipper);
		// Each click on the flipper shows the next page, and a click on the last page finishes the
		// guide.
		for (int page = 0; page < flipper.getChildCount(); page++) {
			assertEquals(page, flipper.getDisplayedChild());
			flipper.performClick();
		}
		assertTrue(guide.isFinishing());
		follow(CaptureActivity.class);
		AlertDialog dialog = lastDialog();
		assertEquals("下次登陆是否需要显示引导页面？", messageOf(dialog).toString());
		return dialog;
	}

	@Test
	public void declinedGuideStaysAwayOnNextLaunch() throws Exception {
		clickButton(stepThroughGuide(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("showIndexView", 0));
		// Static state is reset, but the stored answer remains, as it would across a relaunch.
		freshStart();
		assertTrue(launch() instanceof CaptureActivity);
		// No queued intent means the scanner came up without starting the guide.
		assertNull(nextStarted());
	}

	@Test
	public void keptGuideComesBackOnNextLaunch() throws Exception {
		clickButton(stepThroughGuide(), DialogInterface.BUTTON_NEGATIVE);
		freshStart();
		launch();
		follow(IndexView.class);
	}
}
