/*
 * Reads what to encode from an Intent, either shared text or an ENCODE_TYPE with its extras, and
 * turns it into a prefixed string fixed at construction. requestBarcode then renders that string
 * as a square QR bitmap on a new thread and reports back through the given Handler. encodeAsBitmap
 * can also be used on its own for any format the zxing writer supports.
 */
package com.raldero.ucha.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.raldero.ucha.R;

import java.util.Hashtable;

/**
 * 把 Intent 中的内容编码为二维码图片
 */
public final class QRCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private Activity activity = null;
	private String contents = null;
	private String type = null;

	/**
	 * Intent 中没有可编码的内容时抛出 IllegalArgumentException
	 */
	public QRCodeEncoder(Activity activity, Intent intent) {
		this.activity = activity;
		// ACTION_SEND means text shared from another app, which is encoded as plain text taken
		// from EXTRA_TEXT.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			type = "TEXT_TYPE";
			contents = intent.getStringExtra(Intent.EXTRA_TEXT);
		} else {
			type = intent.getStringExtra("ENCODE_TYPE");
			contents = encodeContents(intent);
		}
		// An unknown type also ends up here, because encodeContents returns null for it.
		if (contents == null || contents.length() == 0) {
			throw new IllegalArgumentException("No valid data to encode.");
		}
	}

	/**
	 * 每种类型的内容都让扫描解析回同一类型: EMAIL_ADDRESS, TEL, SMS, CARD
	 */
	private String encodeContents(Intent intent) {
		String data = intent.getStringExtra("ENCODE_DATA");
		if ("TEXT_TYPE".equals(type)) {
			return data;
		} else if ("EMAIL_TYPE".equals(type)) {
			return isEmpty(data) ? null : "mailto:" + data;
		} else if ("PHONE_TYPE".equals(type)) {
			return isEmpty(data) ? null : "TEL:" + data;
		} else if ("SMS_TYPE".equals(type)) {
			// The message follows the number after a second colon: number 10086 with message hi
			// gives SMS:10086:hi.
			return isEmpty(data) ? null : "SMS:" + data + ":" + intent.getStringExtra("ENCODE_MSG");
		} else if ("CARD_TYPE".equals(type)) {
			String name = intent.getStringExtra("CARD_NAME");
			// The name is required; every other field is optional and skipped when empty.
			if (isEmpty(name)) {
				return null;
			}
			StringBuilder card = new StringBuilder("CARD:");
			appendField(card, activity.getString(R.string.name), name);
			appendField(card, activity.getString(R.string.unit), intent.getStringExtra("CARD_UNIT"));
			appendField(card, activity.getString(R.string.job), intent.getStringExtra("CARD_JOB"));
			appendField(card, activity.getString(R.string.telphone), intent.getStringExtra("CARD_PHONE"));
			appendField(card, activity.getString(R.string.email2), intent.getStringExtra("CARD_EMAIL"));
			appendField(card, "QQ:", intent.getStringExtra("CARD_QQ"));
			appendField(card, "MSN:", intent.getStringExtra("CARD_MSN"));
			appendField(card, activity.getString(R.string.weibo), intent.getStringExtra("CARD_WEIBO"));
			appendField(card, activity.getString(R.string.url), intent.getStringExtra("CARD_WEB"));
			appendField(card, activity.getString(R.string.address), intent.getStringExtra("CARD_ADDRESS"));
			// The non-empty name was appended, so the string ends with a newline that this drops:
			// with a name and QQ 123 it ends in QQ:123.
			return card.substring(0, card.length() - 1);
		}
		return null;
	}

	private static void appendField(StringBuilder card, String label, String value) {
		if (!isEmpty(value)) {
			card.append(label).append(value).append('\n');
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 在后台线程编码, 结果以 R.id.encode_succeeded(obj 为图片) 或 R.id.encode_failed 发给 handler
	 */
	public void requestBarcode(final Handler handler, final int dimension) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Both sides are dimension. Any exception, not only WriterException, is
					// reported as encode_failed.
					Bitmap bitmap = encodeAsBitmap(contents, BarcodeFormat.QR_CODE, dimension, dimension);
					Message.obtain(handler, R.id.encode_succeeded, bitmap).sendToTarget();
				} catch (Exception e) {
					Message.obtain(handler, R.id.encode_failed).sendToTarget();
				}
			}
		}.start();
	}

	public String getContents() {
		return contents;
	}

	public String getType() {
		return type;
	}

	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// UTF-8, so non-ASCII text such as Chinese survives the encoding.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result = new MultiFormatWriter().encode(contents, format, desiredWidth, desiredHeight, hints);
		// The size is read back from the matrix rather than taken from the request.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black and the rest opaque white, in row-major order.
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
