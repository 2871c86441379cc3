/*
 * Gives the screen tests a clean start and a way to walk through the app's screens. Before each
 * test, static fields that outlive a test in the same JVM are set back to a new process's values,
 * and the app's files are removed. After each test, every open screen is destroyed. Screens start
 * only through start, which records them in running so that close can end finished ones as Android
 * does.
 */
package com.raldero.ucha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.raldero.ucha.history.DeleteRecord;
import com.raldero.ucha.history.HistoryRecord;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the launcher: a fresh start of the app as Android gives it
 * (the app's static state as a new process has it), and ways to follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final List<ActivityController<?>> running = new ArrayList<>();

	@Before
	public void freshStart() throws Exception {
		// Every media source reports 100 ms of length and no preparing delay, so sounds the app
		// plays can be prepared by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityStack.activityStack.clear();
		setStatic(CaptureActivity.class, "isLaunching", true);
		CaptureActivity.isZooming = false;
		PictureManager.updateType = 0;
		for (Class<?> history : new Class<?>[] { HistoryRecord.class, DeleteRecord.class }) {
			setStatic(history, "historyType", 1);
			setStatic(history, "hasTimeGroupExpanded", false);
			setStatic(history, "hasTypeGroupExpanded", false);
			((Set<?>) history.getField("expandedTimeGroup").get(null)).clear();
			((Set<?>) history.getField("expandedTypeGroup").get(null)).clear();
		}
		setStatic(HistoryRecord.class, "hasSearched", false);
		// Deletes the folder at TONGPAI_PATH and everything under it, so no test sees files
		// written by an earlier one.
		delete(new File(FileUtil.TONGPAI_PATH));
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Android ends every screen that is still open when the app goes away. */
	@After
	public void closeAll() {
		close(true);
	}

	/** Pauses and destroys the screens that finished (all of them when all is true), as Android does. */
	private static void close(boolean all) {
		// Iterates over a copy because controllers are removed from running inside the loop, which
		// would otherwise throw ConcurrentModificationException.
		for (ActivityController<?> controller : new ArrayList<>(running)) {
			if (all || controller.get().isFinishing()) {
				running.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a directory is deleted only once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	protected static Activity launch() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.raldero.ucha"));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(screenOf(intent));
			// Screens that have finished are destroyed before the new one comes up, so a test sees
			// the same lifecycle calls as on a device.
			close(false);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			running.add(controller);
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			// A missing class fails the test instead of making callers declare a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** The screen's class name: the intent's own, or the one the manifest's filters give it. */
	protected static String screenOf(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	/** The next screen the app asked Android to start, or null. */
	protected static Intent nextStarted() {
		// Takes the intent off Robolectric's queue, so each started screen is returned only once.
		// Calling it just to discard an intent is how a test drops a screen it will not follow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next screen the app asked for; it must be of the given class. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		org.junit.Assert.assertNotNull("no screen started", intent);
		org.junit.Assert.assertEquals(expected.getName(), screenOf(intent));
		return start(intent);
	}

	protected static void pressBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the app's own threads answer on it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 400 times, 25 ms apart, for about 10 seconds in all, idling the main looper
		// after each sleep so that answers posted from other threads get run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// Checked once more after the loop, so a condition that has just turned true still passes.
		org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog lastDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static CharSequence messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}
}
