/*
 * Runs the scanner end to end under Robolectric, feeding it drawn camera frames instead of a live
 * preview. The tests check decoding, the stored history, the result screens, the flash, zoom,
 * photo capture, picture decoding and exit. openScanner opens the camera by calling surfaceCreated
 * itself. frame draws a ZXing-encoded code into an NV21 buffer, and showUntil pushes that buffer
 * through the shadow camera's preview callback until a condition holds. The private camera and
 * media player are reached by reflection, so renaming those fields breaks these tests.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.raldero.ucha.camera.CameraManager;
import com.raldero.ucha.encode.QRCodeEncoder;
import com.raldero.ucha.history.HistoryManager;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest extends AppTest {
	/**
	 * A CARD: prefix, then name, unit, phone and email lines; the card test expects the type, the
	 * displayed text and the dial and contact extras to come from these lines.
	 */
	private static final String CARD = "CARD:姓名:张三\n单位:优街\n电话:13800000000\n邮箱:zs@example.com";

	/** The scanner as a returning user opens it: guide declined, surface ready, camera open. */
	private CaptureActivity openScanner() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("showIndexView", 1).commit();
		CaptureActivity scanner = (CaptureActivity) launch();
		// The surface callback is invoked by hand, with the preview view's holder.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		return scanner;
	}

	private static Camera camera() throws Exception {
		// The camera is held in CameraManager's private camera field, so it is read by reflection.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(CameraManager.get());
	}

	/** A 640x480 NV21 preview frame showing the code in its middle. */
	private static byte[] frame(String contents, BarcodeFormat format) throws Exception {
		// NV21 is a 640x480 luminance plane followed by half as many chroma bytes, 460800 bytes in
		// all; filling every byte with 0xff gives a white picture.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		if (contents != null) {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// QR codes are drawn 300x300 and linear ones 300x120, and the UTF-8 hint keeps
			// non-ASCII text intact.
			BitMatrix code = new MultiFormatWriter().encode(contents, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120, hints);
			// Centring example: a 300x300 code starts at column 170, row 90; a 300x120 one starts
			// at column 170, row 180.
			int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Dark modules set the luminance byte to 0; only the first plane is ever
						// written.
						data[(top + y) * 640 + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	/** Hands the frame to the camera's preview callback each time the scanner asks for one, until done. */
	private static void showUntil(byte[] frame, java.util.function.BooleanSupplier done) throws Exception {
		waitFor(() -> {
			try {
				shadowOf(camera()).invokePreviewCallback(frame);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return done.getAsBoolean();
		});
	}

	private static List<HashMap<String, Object>> history(Activity activity) {
		// A new HistoryManager on the given activity reads back what the scanner stored, with the
		// same arguments in every test.
		return new HistoryManager(activity).buildHistoryItems(-1, null);
	}

	@Test
	public void scannedTextBeepsIsStoredAndShown() throws Exception {
		CaptureActivity scanner = openScanner();
		// A successful decode finishes the scanner, which ends the frame loop.
		showUntil(frame("hello 你好", BarcodeFormat.QR_CODE), scanner::isFinishing);
		Vibrator vibrator = (Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE);
		// Success vibrates for 200 ms and starts the beep player, which is read through the
		// private mediaPlayer field.
		assertEquals(200L, shadowOf(vibrator).getMilliseconds());
		Field player = CaptureActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) player.get(scanner)).isPlaying());
		DisplayContents result = follow(DisplayContents.class);
		assertEquals("hello 你好", ((TextView) result.findViewById(R.id.text)).getText().toString());
		// Plain text leaves function_layout hidden; the card test sees it visible.
		assertEquals(View.GONE, result.findViewById(R.id.function_layout).getVisibility());
		List<HashMap<String, Object>> rows = history(result);
		assertEquals(1, rows.size());
		assertEquals("QR_CODE", rows.get(0).get("format"));
		assertEquals("TEXT", rows.get(0).get("type"));
		assertEquals("hello 你好", rows.get(0).get("text"));

		// back to the scanner, and a second code
		pressBack(result);
		CaptureActivity again = follow(CaptureActivity.class);
		again.surfaceCreated(((SurfaceView) again.findViewById(R.id.preview_view)).getHolder());
		showUntil(frame("second", BarcodeFormat.QR_CODE), again::isFinishing);
		assertEquals("second", ((TextView) follow(DisplayContents.class).findViewById(R.id.text)).getText().toString());
		assertEquals(2, history(again).size());
	}

	@Test
	public void scannedLinkIsStoredAndOpened() throws Exception {
		CaptureActivity scanner = openScanner();
		// The loop waits on the stored row, and the next activity started is an ACTION_VIEW for
		// the same URL rather than the result screen.
		showUntil(frame("http://example.com/a", BarcodeFormat.QR_CODE), () -> history(scanner).size() == 1);
		assertEquals("URI", history(scanner).get(0).get("type"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a", view.getDataString());
	}

	@Test
	public void otherBarcodesAndEmptyFramesKeepScanning() throws Exception {
		CaptureActivity scanner = openScanner();
		// An EAN-13 code is refused with a toast, which leaves the history empty and the scanner
		// open.
		showUntil(frame("6901234567892", BarcodeFormat.EAN_13), () -> "无效二维码".equals(lastToast()));
		assertTrue(history(scanner).isEmpty());
		assertFalse(scanner.isFinishing());
		// a frame without a code: the next frame is asked for, and it holds a QR code
		shadowOf(camera()).invokePreviewCallback(frame(null, null));
		showUntil(frame("after", BarcodeFormat.QR_CODE), scanner::isFinishing);
		assertEquals("after", history(scanner).get(0).get("text"));
	}

	@Test
	public void scannedCardOffersDialAndContact() throws Exception {
		CaptureActivity scanner = openScanner();
		// A card is stored with type CARD, shown without its prefix, and shows function_layout.
		showUntil(frame(CARD, BarcodeFormat.QR_CODE), scanner::isFinishing);
		assertEquals("CARD", history(scanner).get(0).get("type"));
		DisplayContents result = follow(DisplayContents.class);
		assertTrue(((TextView) result.findViewById(R.id.text)).getText().toString().startsWith("姓名:张三"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.function_layout).getVisibility());

		result.findViewById(R.id.dial).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		result.findViewById(R.id.add_to_contact).performClick();
		// Add to contact fills the name, phone, email and company extras from the card lines; a
		// card without a job line leaves job_title null.
		Intent contact = nextStarted();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("张三", contact.getStringExtra("name"));
		assertEquals("13800000000", contact.getStringExtra("phone"));
		assertEquals("zs@example.com", contact.getStringExtra("email"));
		assertEquals("优街", contact.getStringExtra("company"));
		assertNull(contact.getStringExtra("job_title"));
	}

	@Test
	public void flashTurnsOnAndOffWhereTheCameraHasATorch() throws Exception {
		CaptureActivity scanner = openScanner();
		View flash = scanner.findViewById(R.id.open_flash_light);
		flash.performClick();
		// The default parameters list no torch mode, so the first click only toasts and the flash
		// mode stays auto.
		assertEquals("对不起，您的手机可能不支持闪光灯", lastToast());
		assertEquals("auto", camera().getParameters().getFlashMode());

		// Once torch is supported, clicks alternate between torch and off, each with a toast, and
		// the icon is the active one while the torch is on.
		shadowOf(camera().getParameters()).setSupportedFlashModes("off", "torch");
		flash.performClick();
		assertEquals("闪光灯已开启", lastToast());
		assertEquals("torch", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.bar_light_active, shadowOf(((android.widget.ImageView) flash).getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals("闪光灯已关闭", lastToast());
		assertEquals("off", camera().getParameters().getFlashMode());

		// The torch is turned on again and the camera object is taken before closing, so the
		// assertion reads the mode left on it after close: off.
		flash.performClick();
		Camera camera = camera();
		scanner.finish();
		closeAll();
		assertEquals("off", camera.getParameters().getFlashMode());
	}

	@Test
	public void magnifierStepsBetweenNoZoomAndTheMaximum() throws Exception {
		CaptureActivity scanner = openScanner();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse(scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));

		Camera.Parameters parameters = camera().getParameters();
		// These keys make the parameters report zoom support with a maximum of 2.
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "2");
		View zoom = scanner.findViewById(R.id.zoom);
		zoom.performClick();
		assertEquals("放大镜已打开,按音量键进行控制", lastToast());
		// Each volume-up is consumed and raises zoom by one: 1, then 2.
		for (int step = 1; step <= 2; step++) {
			assertTrue(scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
			assertEquals(step, parameters.getZoom());
		}
		// At the maximum another step only toasts and leaves zoom at 2; going down behaves the
		// same way at 0.
		scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals("放大镜达到最大", lastToast());
		assertEquals(2, parameters.getZoom());
		scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(1, parameters.getZoom());
		scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals("放大镜达到最小", lastToast());
		assertEquals(0, parameters.getZoom());

		// Closing the magnifier resets zoom from 1 to 0, requests autofocus and stops consuming
		// the volume keys.
		scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		zoom.performClick();
		assertEquals("放大镜已关闭", lastToast());
		assertEquals(0, parameters.getZoom());
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		assertFalse(scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
	}

	@Test
	public void photoIsTakenIntoTheCameraFolder() throws Exception {
		Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY);
		CaptureActivity scanner = openScanner();
		scanner.findViewById(R.id.open_camera).performClick();
		assertEquals("照相机已开启", lastToast());
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		String output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
		// The output is a file: URI in the photo folder with a 14-digit name ending in .png.
		assertTrue(output, output.matches("file://" + FileUtil.BASE_PHOTO_PATH + "/\\d{14}\\.png"));

		// A cancelled capture changes nothing; an accepted one toasts the folder, sets updateType
		// to 4 and broadcasts a media-scan request.
		shadowOf(scanner).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(0, PictureManager.updateType);
		shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("图片保存在" + FileUtil.BASE_PHOTO_PATH + "目录下", lastToast());
		assertEquals(4, PictureManager.updateType);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/**
	 * The device's media store, which Android asks to scan a file:// output of the image-capture
	 * intent; it knows no content: URI for it, so the file:// one is kept.
	 */
	public static class MediaStoreHost extends android.content.ContentProvider {
		/**
		 * Whatever the method, answers with a Bundle that holds the file: URI of arg under
		 * EXTRA_STREAM.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// The remaining operations do nothing and return null or 0.
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void savedPicturesAndGalleryPicturesAreDecoded() throws Exception {
		CaptureActivity scanner = openScanner();
		View pictureDecode = scanner.findViewById(R.id.picture_decode);
		// With no saved-picture folder, the button goes straight to the gallery with
		// ACTION_GET_CONTENT.
		pictureDecode.performClick();
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A plain file at BASE_PATH, where a folder is expected, also leads to the gallery; the
		// file is deleted afterwards.
		java.io.File folder = new java.io.File(FileUtil.BASE_PATH);
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		pictureDecode.performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
		assertTrue(folder.delete());

		// Two saved pictures, one holding a QR code and one blank, give a two-row choice list.
		FileUtil.savePicture("a-code", QRCodeEncoder.encodeAsBitmap("from picture", BarcodeFormat.QR_CODE, 200, 200));
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xffffffff);
		FileUtil.savePicture("b-blank", blank);
		pictureDecode.performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog);
		assertEquals(2, list.getCount());
		// The row order is not fixed, so the code's row is found by its key, a-code.png; 1 - code
		// is the blank one.
		int code = "a-code.png".equals(((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("key")) ? 0 : 1;
		list.performItemClick(null, 1 - code, 0);
		assertEquals("图片内容错误", lastToast());

		// Choosing the code's row decodes it, stores the text and opens the result screen.
		pictureDecode.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog)).performItemClick(null, code, 0);
		assertEquals("from picture", history(scanner).get(0).get("text"));
		assertEquals("from picture", ((TextView) follow(DisplayContents.class).findViewById(R.id.text)).getText().toString());

		// A fresh launch; the choice dialog's left button opens the gallery for a result with
		// OPEN_GALLERY.
		CaptureActivity again = (CaptureActivity) launch();
		again.findViewById(R.id.picture_decode).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		assertEquals(CaptureActivity.OPEN_GALLERY, shadowOf(again).getNextStartedActivityForResult().requestCode);
		// A gallery result that carries a bitmap in its data extra is decoded and stored.
		Intent answer = new Intent().putExtra("data", QRCodeEncoder.encodeAsBitmap("from gallery", BarcodeFormat.QR_CODE, 200, 200));
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, answer);
		assertTrue(history(again).stream().anyMatch(row -> "from gallery".equals(row.get("text"))));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		CaptureActivity scanner = openScanner();
		// A home page on the stack is cleared when exit is confirmed.
		ActivityStack.activityStack.push(HomePageActivity.class);
		pressBack(scanner);
		assertEquals("确定要退出通拍吗？", messageOf(lastDialog()).toString());
		clickButton(lastDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(scanner.isFinishing());
		pressBack(scanner);
		clickButton(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(scanner.isFinishing());
		assertTrue(ActivityStack.activityStack.isEmpty());
	}
}
