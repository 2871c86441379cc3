/*
 * Drives the history screen and the delete screen over six stored scans, two from yesterday and
 * four from today. It covers grouping by day and by type, searching by text and by date, opening,
 * renaming and deleting one record, and deleting by ticks or from the menu. openHistory stores
 * each scan through the app's own history manager and then rewrites its timestamp, so the order
 * and day groups are fixed whatever the clock says.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.raldero.ucha.history.DeleteRecord;
import com.raldero.ucha.history.HistoryManager;
import com.raldero.ucha.history.HistoryRecord;
import com.raldero.ucha.result.ResultHandlerFactory;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoryTest extends AppTest {
	private static final String TODAY = DateUtil.formatDatetime("yyyy-MM-dd");
	/**
	 * Yesterday is taken as 86,400,000 ms (one day) before now, formatted like the stored dates.
	 */
	private static final String YESTERDAY = DateUtil.formatDatetime(new Date(System.currentTimeMillis() - 86400000L), "yyyy-MM-dd");
	/** What was scanned, with the time it is stored under. */
	private static final String[][] SCANS = {
			{ "www.example.org/catalog", YESTERDAY + " 09:00:01" },
			{ "hello", YESTERDAY + " 09:00:02" },
			{ "CARD:姓名:张三\n电话:13800000000", TODAY + " 00:00:01" },
			{ "mailto:zs@example.com", TODAY + " 00:00:02" },
			{ "TEL:10086", TODAY + " 00:00:03" },
			{ "SMS:10086:你好", TODAY + " 00:00:04" } };

	/** Home menu, then 历史记录, with the scans stored the way the scanner stores them. */
	private static HistoryRecord openHistory(boolean withScans) {
		// Puts the scanner on the app's screen stack, as a launch through it would have left it,
		// before the home screen starts directly.
		ActivityStack.activityStack.push(CaptureActivity.class);
		Activity home = start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
		// Opens the same database file the app writes its history to, so the test can set times
		// the app cannot be given.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("tongpai_scanner_history.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		for (String[] scan : withScans ? SCANS : new String[0][]) {
			Result result = new Result(scan[0], null, null, BarcodeFormat.QR_CODE);
			new HistoryManager(home).addHistoryItem(result, ResultHandlerFactory.makeResultHandler(home, result).getType().toString(),
					R.drawable.barcode_icon_64_64);
			// The new row is stamped with the current time. Matching on text, which is unique
			// among the scans, moves it to the time given in SCANS.
			db.execSQL("UPDATE history SET timestamp = ? WHERE text = ?", new Object[] { scan[1], scan[0] });
		}
		db.close();
		home.findViewById(R.id.history_record).performClick();
		return follow(HistoryRecord.class);
	}

	private static ExpandableListView list(Activity screen) {
		return screen.findViewById(R.id.history_record_list_view);
	}

	private static List<String> groups(Activity screen) {
		ExpandableListView list = list(screen);
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			assertTrue(list.isGroupExpanded(g));
			groups.add((String) list.getExpandableListAdapter().getGroup(g));
		}
		return groups;
	}

	/** The rows of a group as they show: "name time". */
	private static List<String> rows(Activity screen, int group) {
		ExpandableListView list = list(screen);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// A fresh view is built from the adapter for each child, so rows off screen are read
			// too, and the text is what the adapter would show.
			View row = adapter.getChildView(group, c, false, null, list);
			rows.add(((TextView) row.findViewById(R.id.barcode_name)).getText() + " " + ((TextView) row.findViewById(R.id.barcode_time)).getText());
		}
		return rows;
	}

	/** The row as the list shows it, and a tap on it. */
	private static View tap(Activity screen, int group, int child) {
		ExpandableListView list = list(screen);
		// Layout must have run so that the row for the flat position is attached to the list;
		// getChildAt counts only visible rows.
		idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		list.performItemClick(row, flat, 0);
		return row;
	}

	private static void longPress(HistoryRecord history, int group, int child, int item) {
		ExpandableListView list = list(history);
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// Position and id are both passed as 0, so the record has to come from the row view built
		// for that group and child. The dialog items are then 0 to view, 1 to rename, 2 to delete,
		// and 3, which starts nothing.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog)).performItemClick(null, item, 0);
	}

	private static void search(HistoryRecord history, String words) {
		((EditText) history.findViewById(R.id.content)).setText(words);
		history.findViewById(R.id.search).performClick();
	}

	@Test
	public void groupedByDayNewestFirst() {
		HistoryRecord history = openHistory(true);
		assertEquals(Arrays.asList(TODAY, YESTERDAY), groups(history));
		assertEquals(Arrays.asList("SMS:10086:你好 00:00:04", "TEL:10086 00:00:03", "mailto:zs@example.com 00:00:02",
				"CARD:姓名:张三\n电话:13800000000 00:00:01"), rows(history, 0));
		assertEquals(Arrays.asList("hello 09:00:02", "www.example.org/catalog 09:00:01"), rows(history, 1));
	}

	@Test
	public void groupedByType() {
		HistoryRecord history = openHistory(true);
		history.findViewById(R.id.type_classify).performClick();
		// Type groups come in a fixed order. Card, telephone and SMS rows show their text without
		// the leading prefix while the mailto row keeps it, and each row shows the full date.
		assertEquals(Arrays.asList("网址", "文本信息", "名片", "电子邮件", "电话", "短信"), groups(history));
		assertEquals(Arrays.asList("www.example.org/catalog " + YESTERDAY + " 09:00:01"), rows(history, 0));
		assertEquals(Arrays.asList("姓名:张三\n电话:13800000000 " + TODAY + " 00:00:01"), rows(history, 2));
		assertEquals(Arrays.asList("mailto:zs@example.com " + TODAY + " 00:00:02"), rows(history, 3));
		assertEquals(Arrays.asList("10086 " + TODAY + " 00:00:03"), rows(history, 4));
		assertEquals(Arrays.asList("10086:你好 " + TODAY + " 00:00:04"), rows(history, 5));
	}

	@Test
	public void searchByNameAndByTime() {
		HistoryRecord history = openHistory(true);
		history.findViewById(R.id.search).performClick();
		// With nothing typed and no search run yet, the search is refused.
		assertEquals("搜索内容不能为空", lastToast());
		search(history, "10086");
		assertEquals("共为您找到2条记录", lastToast());
		assertEquals(2, rows(history, 0).size());
		search(history, "nothing like it");
		assertEquals("没有搜索到相关记录", lastToast());
		assertEquals(0, list(history).getExpandableListAdapter().getGroupCount());
		// After one search has run, empty text lists every record instead of being refused;
		// freshStart clears this state through hasSearched.
		search(history, "");
		assertEquals("共为您找到6条记录", lastToast());
		((RadioButton) history.findViewById(R.id.search_time)).setChecked(true);
		search(history, YESTERDAY);
		assertEquals("共为您找到2条记录", lastToast());
		assertEquals(Arrays.asList(YESTERDAY), groups(history));
	}

	@Test
	public void tappedRowOpensLikeAScan() {
		HistoryRecord history = openHistory(true);
		// Today's top row is the SMS, which opens showing the text after its prefix.
		tap(history, 0, 0);
		DisplayContents result = follow(DisplayContents.class);
		assertEquals("10086:你好", ((TextView) result.findViewById(R.id.text)).getText().toString());
		pressBack(result);
		history = follow(HistoryRecord.class);
		// Yesterday's second row is the older URL scan, and the browser intent carries it with the
		// http scheme added.
		tap(history, 1, 1);
		assertEquals("http://www.example.org/catalog", nextStarted().getDataString());
		// When text that is not a web address is parsed as a URI, it goes to the error handler,
		// which shows a toast and starts nothing.
		new BarcodeParser(history, HistoryRecord.class).parseBarcode("QR_CODE", "URI", "不是网址", null);
		assertEquals("网址无效", lastToast());
		assertEquals(null, nextStarted());
	}

	@Test
	public void longPressViewsRenamesAndDeletes() {
		HistoryRecord history = openHistory(true);
		longPress(history, 1, 0, 3);
		assertEquals(null, nextStarted());
		longPress(history, 1, 0, 0);
		DisplayContents result = follow(DisplayContents.class);
		assertEquals("hello", ((TextView) result.findViewById(R.id.text)).getText().toString());
		pressBack(result);
		history = follow(HistoryRecord.class);

		// viewing it moved it to now, on top of today's group
		longPress(history, 0, 0, 1);
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		// An empty name is refused and the dialog stays up.
		rename.findViewById(R.id.ok).performClick();
		assertEquals("请输入二维码的新名称", lastToast());
		assertTrue(rename.isShowing());
		((EditText) rename.findViewById(R.id.barcode)).setText("问候");
		rename.findViewById(R.id.ok).performClick();
		assertTrue(rows(history, 0).get(0).startsWith("问候 "));

		longPress(history, 0, 0, 2);
		assertEquals(4, rows(history, 0).size());
		assertTrue(rows(history, 0).stream().noneMatch(row -> row.startsWith("问候")));
	}

	@Test
	public void deleteScreenRemovesTickedOrAllRecords() {
		// With an empty history, the button that opens the delete screen only shows a toast.
		HistoryRecord empty = openHistory(false);
		empty.findViewById(R.id.back).performClick();
		assertEquals("没有可删除的记录", lastToast());
		pressBack(empty);
		// Drops the home screen that back asked for, so the next openHistory starts clean.
		nextStarted();

		HistoryRecord history = openHistory(true);
		history.findViewById(R.id.back).performClick();
		DeleteRecord delete = follow(DeleteRecord.class);
		delete.findViewById(R.id.back).performClick();
		assertEquals("请选择你要删除的记录", lastToast());
		// Ticks today's second row and yesterday's first, then ticks and unticks today's third,
		// which leaves two ticked: TEL and hello.
		tap(delete, 0, 1);
		tap(delete, 1, 0);
		tap(delete, 0, 2);
		tap(delete, 0, 2);
		delete.findViewById(R.id.back).performClick();
		assertEquals("确定要删除这2条纪录？", messageOf(lastDialog()).toString());
		clickButton(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("SMS:10086:你好 00:00:04", "mailto:zs@example.com 00:00:02", "CARD:姓名:张三\n电话:13800000000 00:00:01"), rows(delete, 0));
		assertEquals(Arrays.asList("www.example.org/catalog 09:00:01"), rows(delete, 1));

		pressBack(delete);
		history = follow(HistoryRecord.class);
		assertEquals(3, rows(history, 0).size());
		assertEquals(1, rows(history, 1).size());
	}

	@Test
	public void deleteScreenTicksFollowTheRowsAndGroupsFollowTheRecords() {
		HistoryRecord history = openHistory(true);
		history.findViewById(R.id.back).performClick();
		DeleteRecord delete = follow(DeleteRecord.class);
		tap(delete, 0, 1);
		ExpandableListView list = list(delete);
		// A freshly built row shows the tick, so ticks are kept with the records and not in a
		// recycled view.
		assertTrue(((CheckBox) list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.check_box)).isChecked());
		delete.findViewById(R.id.type_classify).performClick();
		// Switching to grouping by type clears the ticks, so nothing is selected.
		delete.findViewById(R.id.back).performClick();
		assertEquals("请选择你要删除的记录", lastToast());
		pressBack(delete);

		// yesterday's records go from 历史记录, so the delete screen has two groups fewer
		history = follow(HistoryRecord.class);
		// Deleting the first row of yesterday's group twice removes both of yesterday's records,
		// the URL and the text.
		longPress(history, 1, 0, 2);
		longPress(history, 1, 0, 2);
		history.findViewById(R.id.back).performClick();
		// The new delete screen opens still grouped by type, the choice made on the earlier delete
		// screen.
		assertEquals(Arrays.asList("名片", "电子邮件", "电话", "短信"), groups(follow(DeleteRecord.class)));
	}

	@Test
	public void menuClearsAllRecords() {
		HistoryRecord history = openHistory(true);
		history.findViewById(R.id.back).performClick();
		DeleteRecord delete = follow(DeleteRecord.class);
		// Menu item 0 clears every record after a confirmation that states how many there are.
		org.robolectric.Shadows.shadowOf(delete).clickMenuItem(0);
		assertEquals("确定要删除这6条记录吗？", messageOf(lastDialog()).toString());
		clickButton(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list(delete).getExpandableListAdapter().getGroupCount());
		org.robolectric.Shadows.shadowOf(delete).clickMenuItem(0);
		assertEquals("没有可删除的记录", lastToast());
	}
}
