/*
 * Checks the picture manager and the share flow for a generated code by driving the real
 * activities under Robolectric and reading back their lists, dialogs, toasts and files. The tests
 * share state through the picture folders named by FileUtil, the static PictureManager.updateType
 * and ActivityStack. Pictures are therefore written before the manager is opened. Menu choices go
 * to whichever dialog was shown last, so choose must follow the long press or share click that
 * opened that menu.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldero.ucha.encode.GenerateShare;
import com.raldero.ucha.share.ShareActivity;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends AppTest {

	/**
	 * Writes a 40x40 solid-colour PNG as dir/name.png, creating the folder first; name is what the
	 * list later shows, e.g. code for code.png.
	 */
	private static void png(String dir, String name) throws IOException {
		new File(dir).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Home menu, then 图片管理. */
	private static PictureManager openPictures() {
		ActivityStack.activityStack.push(CaptureActivity.class);
		start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).findViewById(R.id.picture_manage).performClick();
		return follow(PictureManager.class);
	}

	private static View row(ListView list, int position) {
		// Rows are built straight from the adapter with no view to recycle, so they show its data
		// at the time of the call, whatever the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
		}
		// Sorted in natural order because the order the files are listed in is not fixed: files
		// top and code give [code, top].
		names.sort(null);
		return names;
	}

	private static void choose(int item) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog)).performItemClick(null, item, 0);
	}

	@Test
	public void pictureManagerListsShowsAndGoesBack() throws Exception {
		PictureManager empty = openPictures();
		assertEquals(0, ((ListView) empty.findViewById(R.id.barcode_listview)).getCount());
		assertEquals(0, ((ListView) empty.findViewById(R.id.camera_listview)).getCount());
		pressBack(empty);
		follow(HomePageActivity.class);

		// Pictures in both TONGPAI_PATH and BASE_PATH appear in the code list, while
		// BASE_PHOTO_PATH feeds the photo list.
		png(FileUtil.TONGPAI_PATH, "top");
		png(FileUtil.BASE_PATH, "code");
		png(FileUtil.BASE_PHOTO_PATH, "photo");
		// A nonzero value is set so the assertion below shows that opening the manager resets it
		// to 0.
		PictureManager.updateType = 7;
		PictureManager pictures = openPictures();
		assertEquals(0, PictureManager.updateType);
		ListView codes = pictures.findViewById(R.id.barcode_listview);
		ListView photos = pictures.findViewById(R.id.camera_listview);
		assertEquals(Arrays.asList("code", "top"), names(codes));
		assertEquals(Arrays.asList("photo"), names(photos));
		View row = row(photos, 0);
		assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
		// Size is in kilobytes with one decimal, e.g. 3.1KB; time is year-month-day followed by
		// hours:minutes:seconds.
		assertTrue(((TextView) row.findViewById(R.id.size)).getText().toString().matches("\\d+\\.\\dKB"));
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		pictures.findViewById(R.id.camera_radio).performClick();
		assertEquals(1, ((ViewFlipper) pictures.findViewById(R.id.pager)).getDisplayedChild());
		// Tapping a photo opens a popup, and a click on the popup's content closes it.
		photos.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void longPressRenamesAndDeletes() throws Exception {
		// Dots, parentheses and a non-ASCII character in the name check that the rename field
		// shows it unchanged.
		png(FileUtil.BASE_PATH, "www.example.org(中)");
		PictureManager pictures = openPictures();
		ListView codes = pictures.findViewById(R.id.barcode_listview);
		// The long-click listener is called directly for position 0, the only row, which opens the
		// item menu; item 2 closes that menu without starting any activity.
		codes.getOnItemLongClickListener().onItemLongClick(codes, null, 0, 0);
		choose(2);
		assertNull(nextStarted());

		codes.getOnItemLongClickListener().onItemLongClick(codes, null, 0, 0);
		// Item 0 opens the rename dialog, filled with the current name without .png.
		choose(0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = rename.findViewById(R.id.barcode);
		assertEquals("www.example.org(中)", name.getText().toString());
		// An empty name is refused with a toast, and the same dialog takes the next try.
		name.setText("");
		rename.findViewById(R.id.ok).performClick();
		assertEquals("请输入图片的新名称", lastToast());
		name.setText("new");
		// A valid name renames the file on disk, and the list reloads to show it.
		rename.findViewById(R.id.ok).performClick();
		assertFalse(rename.isShowing());
		assertTrue(new File(FileUtil.BASE_PATH, "new.png").exists());
		assertFalse(new File(FileUtil.BASE_PATH, "www.example.org(中).png").exists());
		assertEquals(Arrays.asList("new"), names(codes));

		codes.getOnItemLongClickListener().onItemLongClick(codes, null, 0, 0);
		// Item 1 asks for confirmation; declining keeps the file and its row, and confirming
		// removes both.
		choose(1);
		assertEquals("确定要删除该图片吗？", messageOf(lastDialog()).toString());
		clickButton(lastDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, codes.getCount());
		codes.getOnItemLongClickListener().onItemLongClick(codes, null, 0, 0);
		choose(1);
		clickButton(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(FileUtil.BASE_PATH, "new.png").exists());
		assertEquals(0, codes.getCount());
	}

	@Test
	public void generatedCodeIsSharedThroughTheShareSheet() throws Exception {
		GenerateShare generated = start(new Intent("com.raldero.ucha.ENCODE").putExtra("ENCODE_TYPE", "TEXT_TYPE")
				.putExtra("ENCODE_DATA", "分享我"));
		ImageView code = generated.findViewById(R.id.barcode);
		// The code image is set only after encoding ends, so the test polls rather than asserting
		// at once.
		waitFor(() -> code.getDrawable() != null);
		View share = generated.findViewById(R.id.share);
		share.performClick();
		ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog);
		assertEquals(4, networks.getCount());
		choose(3);
		assertNull(nextStarted());

		share.performClick();
		// Item 1 starts the share screen with its type but no picture path, so that screen hides
		// the code image.
		choose(1);
		Intent qzone = nextStarted();
		assertEquals("QQ空间", qzone.getStringExtra("type"));
		assertNull(qzone.getStringExtra("path"));
		ShareActivity withoutPicture = start(qzone);
		assertEquals(View.GONE, withoutPicture.findViewById(R.id.barcode).getVisibility());
		withoutPicture.finish();

		share.performClick();
		// Item 0 first saves the code as BASE_PATH/<encoded text>.png and passes that path on.
		choose(0);
		Intent weibo = nextStarted();
		String path = weibo.getStringExtra("path");
		assertEquals(FileUtil.BASE_PATH + "/分享我.png", path);
		assertTrue(new File(path).exists());
		ShareActivity sharing = start(weibo);
		assertNotNull(((ImageView) sharing.findViewById(R.id.barcode)).getDrawable());
		EditText text = sharing.findViewById(R.id.share_content);
		TextView left = sharing.findViewById(R.id.share_text_limit);
		// The counter shows 140 minus the text length: three characters leave 137.
		assertEquals(String.valueOf(140 - text.length()), left.getText().toString());
		text.setText("扫一扫");
		assertEquals("137", left.getText().toString());
		sharing.findViewById(R.id.share).performClick();
		// Sharing wraps an ACTION_SEND, carrying the text and the picture's file URI, in a chooser
		// titled with the target's name.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("新浪微博", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("扫一扫", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		text.setText(" ");
		sharing.findViewById(R.id.share).performClick();
		assertEquals("分享内容不能为空", lastToast());
		// 141 copies of one character put the counter at -1, and the share is refused without
		// starting anything.
		text.setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", left.getText().toString());
		sharing.findViewById(R.id.share).performClick();
		assertEquals("分享内容不能超过140字", lastToast());
		assertNull(nextStarted());

		// Back finishes only the share screen; the generator and its code image are kept.
		sharing.findViewById(R.id.back).performClick();
		assertTrue(sharing.isFinishing());
		assertFalse(generated.isFinishing());
		assertNotNull(code.getDrawable());
	}
}
