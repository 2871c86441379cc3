/*
 * Fills in each code-making form, then decodes the picture the share screen draws and checks both
 * its text and the type the scanner gives it. Native graphics give real pixels, so the decoder
 * reads what the app drew. Other tests cover the three sizes and saving, screens opened by other
 * apps, the way back, and each form's refusals.
 */
package com.raldero.ucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.Result;
import com.raldero.ucha.barcode.Card;
import com.raldero.ucha.barcode.Email;
import com.raldero.ucha.barcode.Message;
import com.raldero.ucha.barcode.Telephone;
import com.raldero.ucha.barcode.TextInfo;
import com.raldero.ucha.decode.PictureDecoder;
import com.raldero.ucha.encode.GenerateShare;
import com.raldero.ucha.result.ResultHandlerFactory;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest extends AppTest {

	/** Home menu, 生成二维码, then the form's entry. */
	private static <T extends Activity> T openForm(int entry, Class<T> form) {
		// Puts the scanner on the app's own screen stack first, as a launch through the scanner
		// would have left it, because the home screen is started directly here.
		ActivityStack.activityStack.push(CaptureActivity.class);
		start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).findViewById(R.id.generate_barcode).performClick();
		follow(GenerateBarcode.class).findViewById(entry).performClick();
		return follow(form);
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** The form's header button, then the code GenerateShare draws. */
	private static GenerateShare create(Activity form) {
		form.findViewById(R.id.back).performClick();
		return follow(GenerateShare.class);
	}

	/**
	 * The code is drawn after the screen opens, so the image view is polled until its drawable is
	 * set.
	 */
	private static Bitmap shownCode(GenerateShare share) throws InterruptedException {
		ImageView code = share.findViewById(R.id.barcode);
		waitFor(() -> code.getDrawable() != null);
		return ((BitmapDrawable) code.getDrawable()).getBitmap();
	}

	private static int shownWidth(GenerateShare share) {
		return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.barcode)).getDrawable()).getBitmap().getWidth();
	}

	private static Result scan(Bitmap bitmap) {
		// A one-slot array lets the lambda hand the result out. Since decode must return true, an
		// unreadable picture fails here.
		Result[] result = new Result[1];
		assertTrue(PictureDecoder.decode(bitmap, decoded -> result[0] = decoded));
		return result[0];
	}

	/** Decodes the shown code: its text, and the type the scanner gives it. */
	private static void assertCode(GenerateShare share, String text, String type) throws InterruptedException {
		Result result = scan(shownCode(share));
		assertEquals(text, result.getText());
		assertEquals(type, ResultHandlerFactory.makeResultHandler(share, result).getType().toString());
	}

	@Test
	public void textForm() throws Exception {
		TextInfo form = openForm(R.id.text, TextInfo.class);
		type(form, R.id.text_content, "你好 hello");
		assertCode(create(form), "你好 hello", "TEXT");
	}

	@Test
	public void cardForm() throws Exception {
		Card form = openForm(R.id.card, Card.class);
		type(form, R.id.name, "张三");
		type(form, R.id.unit, "优街");
		type(form, R.id.tel, "13800000000");
		type(form, R.id.email, "zhang.san@example.info");
		type(form, R.id.method, "12345");
		assertCode(create(form), "CARD:姓名:张三\n单位:优街\n电话:13800000000\n邮箱:zhang.san@example.info\nQQ:12345", "CARD");
	}

	@Test
	public void emailForm() throws Exception {
		Email form = openForm(R.id.email, Email.class);
		type(form, R.id.email, "zhang.san-1@Example.COM");
		assertCode(create(form), "mailto:zhang.san-1@Example.COM", "EMAIL_ADDRESS");
	}

	@Test
	public void telephoneForm() throws Exception {
		Telephone form = openForm(R.id.telphone, Telephone.class);
		type(form, R.id.name, "张三");
		type(form, R.id.tel, "13800000000");
		assertCode(create(form), "TEL:13800000000", "TEL");
	}

	@Test
	public void messageForm() throws Exception {
		Message form = openForm(R.id.message, Message.class);
		type(form, R.id.tel, "10086");
		type(form, R.id.msg, "查话费");
		assertCode(create(form), "SMS:10086:查话费", "SMS");
	}

	@Test
	public void sizesAndSave() throws Exception {
		Card form = openForm(R.id.card, Card.class);
		type(form, R.id.name, "张三");
		type(form, R.id.tel, "1");
		type(form, R.id.email, "zs@example.com");
		GenerateShare share = create(form);
		Bitmap big = shownCode(share);
		int side = Math.min(share.findViewById(R.id.encode_view).getWidth(), share.findViewById(R.id.encode_view).getHeight());
		// The default size is the largest, five eighths of the shorter side; a 480-pixel side
		// gives 300.
		assertEquals(side * 5 / 8, big.getWidth());
		// Pairs each button id with the eighths of the side it should give: small 3, middle 4, big
		// 5.
		int[] sizes = { R.id.small, 3, R.id.middle, 4, R.id.big, 5 };
		for (int i = 0; i < sizes.length; i += 2) {
			share.findViewById(sizes[i]).performClick();
			int eighths = sizes[i + 1];
			// The width is compared inside the wait because the redraw does not finish within the
			// click. With a 480-pixel side, the widths are 180, 240 and 300.
			waitFor(() -> shownWidth(share) == side * eighths / 8);
		}
		// Choosing small for a card gives a toast advising the big size, and the test then sets
		// big again.
		share.findViewById(R.id.small).performClick();
		assertEquals("名片信息比较大，建议选择大图", lastToast());
		share.findViewById(R.id.big).performClick();
		waitFor(() -> shownWidth(share) == side * 5 / 8);

		share.findViewById(R.id.save).performClick();
		File saved = new File(FileUtil.BASE_PATH, "张三的名片(大).png");
		assertEquals("图片保存在" + FileUtil.BASE_PATH + "目录下", lastToast());
		assertEquals(3, PictureManager.updateType);
		// The saved file must decode to the same text as the code on screen.
		assertEquals(scan(shownCode(share)).getText(), scan(BitmapFactory.decodeFile(saved.getPath())).getText());
		long written = saved.lastModified();
		// A second save at the same size finds the file: the toast changes, the folder still holds
		// one entry, and the unchanged modification time shows the file was not written again.
		share.findViewById(R.id.save).performClick();
		assertEquals("图片已经存在，位于" + FileUtil.BASE_PATH + "目录下", lastToast());
		assertEquals(1, new File(FileUtil.BASE_PATH).list().length);
		assertEquals(written, saved.lastModified());

		share.findViewById(R.id.small).performClick();
		waitFor(() -> shownWidth(share) == side * 3 / 8);
		// Pausing, resuming and a new layout pass must not lose the small choice, so the file
		// saved afterwards is three eighths of the side wide.
		new Instrumentation().callActivityOnPause(share);
		new Instrumentation().callActivityOnResume(share);
		share.findViewById(R.id.encode_view).requestLayout();
		idle();
		share.findViewById(R.id.save).performClick();
		assertEquals(side * 3 / 8, BitmapFactory.decodeFile(new File(FileUtil.BASE_PATH, "张三的名片(小).png").getPath()).getWidth());
	}

	@Test
	public void textSentByAnotherApp() throws Exception {
		// A plain-text share from another app, which start resolves through the manifest's
		// filters.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "分享的文字");
		GenerateShare share = start(send);
		assertEquals(GenerateShare.class.getName(), screenOf(send));
		assertCode(share, "分享的文字", "TEXT");
		pressBack(share);
		assertTrue(share.isFinishing());
		// Back ends the screen without opening another, since no screen inside the app led here.
		assertNull(nextStarted());
	}

	@Test
	public void nothingToEncodeClosesTheScreen() throws Exception {
		// The encode action with no extras gives nothing to encode, so the screen shows an error
		// dialog and closes once it is confirmed.
		GenerateShare share = start(new Intent("com.raldero.ucha.ENCODE"));
		waitFor(() -> lastDialog() != null);
		assertEquals(share.getString(R.string.msg_encode_contents_failed), messageOf(lastDialog()).toString());
		clickButton(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(share.isFinishing());
	}

	@Test
	public void backReturnsTheWayItCame() throws Exception {
		TextInfo form = openForm(R.id.text, TextInfo.class);
		type(form, R.id.text_content, "x");
		// Each back press starts the previous screen anew, from share to form to menu to home, and
		// follow checks each class in turn.
		pressBack(create(form));
		pressBack(follow(TextInfo.class));
		pressBack(follow(GenerateBarcode.class));
		follow(HomePageActivity.class);
	}

	private static void assertRefused(Activity form, String toast) {
		// A refusal means the toast names the problem, the form stays open, and no screen is
		// started.
		form.findViewById(R.id.back).performClick();
		assertEquals(toast, lastToast());
		assertFalse(form.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void formsRefuseMissingOrWrongFields() throws Exception {
		assertRefused(openForm(R.id.text, TextInfo.class), "请输入文本内容");

		Card card = openForm(R.id.card, Card.class);
		// Card fields are checked in this order: name, email, email format, phone, then the chosen
		// contact kind.
		assertRefused(card, "请填写姓名");
		type(card, R.id.name, "张三");
		assertRefused(card, "请填写邮件");
		type(card, R.id.email, "zs@");
		assertRefused(card, "邮件地址不合法");
		type(card, R.id.email, "zs@example.com");
		assertRefused(card, "请填写电话");
		type(card, R.id.tel, "1");
		((Spinner) card.findViewById(R.id.qq)).setSelection(1);
		// The spinner's selection is delivered through the main looper, so idle lets the form
		// switch to checking the field as an MSN address.
		idle();
		type(card, R.id.method, "not-msn");
		assertRefused(card, "MSN地址不合法");

		Email email = openForm(R.id.email, Email.class);
		assertRefused(email, "请输入您的邮件地址");
		type(email, R.id.email, "zs.example.com");
		assertRefused(email, "请输入合法的邮件地址");
		type(email, R.id.email, "zs@example,com");
		assertRefused(email, "请输入合法的邮件地址");

		Telephone telephone = openForm(R.id.telphone, Telephone.class);
		type(telephone, R.id.tel, "1");
		assertRefused(telephone, "请输入姓名");
		type(telephone, R.id.name, "张三");
		type(telephone, R.id.tel, "");
		assertRefused(telephone, "请输入电话");

		Message message = openForm(R.id.message, Message.class);
		type(message, R.id.msg, "x");
		assertRefused(message, "请输入电话号码");
		type(message, R.id.tel, "1");
		type(message, R.id.msg, "");
		assertRefused(message, "请输入短信内容");

		// The telephone form is still open because only finished screens are destroyed. Its name
		// field keeps ten characters, so an eleventh is cut off with a toast.
		type(telephone, R.id.name, "一二三四五六七八九十一");
		assertEquals("一二三四五六七八九十", ((EditText) telephone.findViewById(R.id.name)).getText().toString());
		assertEquals("最多只能输入10个字", lastToast());
	}
}
