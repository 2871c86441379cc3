/*
 * Walks the home menu reached from the scanner: every entry and the way back, the help list, the
 * share page, and the update check in the about screen. The update check runs against a small HTTP
 * server started on the port of the configured update address and fed whatever body each test
 * needs, or against no server at all.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldero.ucha.history.HistoryRecord;
import com.raldero.ucha.util.PropertyUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServer;

import java.net.URL;

public class HomeTest extends AppTest {

	/** The scanner's 主页 button, as a returning user has it. */
	private static HomePageActivity openHome() {
		// A stored 1 for showIndexView makes the launch skip the guide, so the scanner opens with
		// nothing else started.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("showIndexView", 1).commit();
		launch().findViewById(R.id.open_home_page).performClick();
		return follow(HomePageActivity.class);
	}

	private static <T extends Activity> T open(int entry, Class<T> screen) {
		openHome().findViewById(entry).performClick();
		return follow(screen);
	}

	@Test
	public void everyEntryOpensItsScreenAndBackReturnsToTheMenu() {
		HomePageActivity home = openHome();
		int[] entries = { R.id.help_center, R.id.history_record, R.id.generate_barcode, R.id.ustreet_share, R.id.about_us,
				R.id.picture_manage };
		Class<?>[] screens = { UsingHelp.class, HistoryRecord.class, GenerateBarcode.class, UStreetShare.class, AboutUs.class,
				PictureManager.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Activity screen = follow(screens[i].asSubclass(Activity.class));
			pressBack(screen);
			// Each back press starts the home menu anew, and follow picks it up before the next
			// entry.
			home = follow(HomePageActivity.class);
		}
		// Both the header button and the back key lead from the menu to the scanner.
		home.findViewById(R.id.back).performClick();
		follow(CaptureActivity.class);
		pressBack(openHome());
		follow(CaptureActivity.class);
	}

	@Test
	public void helpOpensOneAnswerAtATime() {
		UsingHelp help = open(R.id.help_center, UsingHelp.class);
		ExpandableListView list = help.findViewById(R.id.listview);
		String[] questions = help.getResources().getStringArray(R.array.using_help_group);
		String[] answers = help.getResources().getStringArray(R.array.using_help_child);
		assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
		assertEquals(questions[1], list.getExpandableListAdapter().getGroup(1));
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		assertTrue(list.isGroupExpanded(0));
		// Each answer is shown after two leading tabs.
		assertEquals("\t\t" + answers[0], list.getExpandableListAdapter().getChild(0, 0));
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void ustreetPage() {
		UStreetShare ustreet = open(R.id.ustreet_share, UStreetShare.class);
		assertEquals("优街分享", ((TextView) ustreet.findViewById(R.id.title)).getText().toString());
		assertEquals(" - 下载", ((TextView) ustreet.findViewById(R.id.detail)).getText().toString());
		ustreet.findViewById(R.id.back).performClick();
		// Between them, the header button and the back key start the home menu exactly once.
		pressBack(ustreet);
		follow(HomePageActivity.class);
		assertEquals(null, nextStarted());
	}

	/** 检查更新 in AboutUs against the update server at the configured address; the dialog it ends in. */
	private static Dialog checkForUpdates(String body) throws Exception {
		AboutUs about = open(R.id.about_us, AboutUs.class);
		Spanned text = (Spanned) ((TextView) about.findViewById(R.id.text)).getText();
		assertEquals(4, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
		// Loads the configuration so the test reads the same update address the app will use.
		PropertyUtil.init(about);
		HttpServer server = body == null ? null
				: UpdateServer.start(new URL(PropertyUtil.get().getString("update_url")).getPort(), body);
		try {
			about.findViewById(R.id.check_for_update).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress dialog stays up while the check waits for its answer, and once it is
			// hidden, the newest dialog is the result.
			waitFor(() -> !progress.isShowing());
			return ShadowDialog.getLatestDialog();
		} finally {
			if (server != null) {
				// Stopped with no delay even when an assertion fails, so the port is free for the
				// next check in the same test.
				server.stop(0);
			}
		}
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		// A version code of 2 counts as newer, and the dialog lists the code and the name.
		android.app.AlertDialog offer = (android.app.AlertDialog) checkForUpdates("{\"versionCode\": \"2\", \"versionName\": \"2.0\"}");
		assertEquals("系统检测到新版本\n版本号：2\n版本名：2.0\n是否需要更新？", messageOf(offer).toString());
		clickButton(offer, DialogInterface.BUTTON_POSITIVE);
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Accepting opens a view intent for an https address of an apk file.
		assertTrue(download.getDataString().startsWith("https://"));
		assertTrue(download.getDataString().endsWith(".apk"));
	}

	@Test
	public void updateCheckRules() throws Exception {
		// Code 1 counts as current, no server gives a network error, and a body that is not JSON
		// gives the invalid result message.
		assertEquals("当前已是最新版本，无需更新",
				messageOf((android.app.AlertDialog) checkForUpdates("{\"versionCode\": \"1\", \"versionName\": \"1.0\"}")).toString());
		assertEquals("网络出现异常", messageOf((android.app.AlertDialog) checkForUpdates(null)).toString());
		assertEquals("Invalid result string.", messageOf((android.app.AlertDialog) checkForUpdates("<html>")).toString());
	}
}
