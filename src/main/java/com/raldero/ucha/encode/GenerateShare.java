/*
 * Shows a QR code built from the launching intent and lets the user pick one of three sizes, save
 * it as a picture, or send it on to a share screen. onCreate accepts only the ENCODE or SEND
 * action and wires up the buttons. onResume arms a layout listener that measures the view and
 * requests the first code from QRCodeEncoder. Encoding results arrive on the handler, which stores
 * the bitmap that the button actions check before doing anything. The size buttons and the save
 * and share paths share barcodeDimension, imageFormat and qrCodeEncoder, so a save or share after
 * a size change re-encodes at the chosen size.
 */
package com.raldero.ucha.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.raldero.ucha.PictureManager;
import com.raldero.ucha.R;
import com.raldero.ucha.dialog.ListViewDialog;
import com.raldero.ucha.dialog.SimpleAlertDialog;
import com.raldero.ucha.listener.OnListViewDialogClickListener;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.share.ShareActivity;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.ColorUtil;
import com.raldero.ucha.util.FileUtil;
import com.raldero.ucha.util.GalleryUtil;
import com.raldero.ucha.util.ToastUtil;

public class GenerateShare extends Activity{

	private Button big = null;
	private Button middle = null;
	private Button small = null;
	private Button share = null;
	private Button save = null;
	private ImageView back = null;

	private ImageView barcode = null;
	private Bitmap bitmap;
	private QRCodeEncoder qrCodeEncoder;

	/**
	 * Starting value only; the first layout pass overwrites it with a size derived from the view.
	 */
	private int barcodeDimension = 320;
	
	private View layout;
	private int width;
	private int height;
	private int smallerDimension;
	/**
	 * Suffix appended to the saved file name, so one content saved at different sizes yields
	 * distinct files.
	 */
	private String imageFormat = "(大)";

	public final static int MAX_BARCODE_FILENAME_LENGTH = 24;

	/**
	 * Only indexes 0 to 2 start a share in parsePosition; the last entry closes the list without
	 * action.
	 */
	private static final String[] shares = new String[] { "新浪微博", "QQ空间",
			"人人网", "取消" };

	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			// onResume sets firstLayout to true after adding this listener, so each resume
			// measures and encodes exactly once, however many layout passes follow.
			if(firstLayout) {
				layout = findViewById(R.id.encode_view);
				width = layout.getWidth();
				height = layout.getHeight();
				smallerDimension = width < height ? width : height;
				// The large size is 5/8 of the shorter side. On a 480x800 view that gives 480*5/8
				// = 300 px; middle and small give 240 and 180. The first code is large; a size
				// chosen since stays when the screen resumes.
				if (bitmap == null)
					barcodeDimension = (smallerDimension * 5 / 8);
				getBarcode(barcodeDimension);
				firstLayout = false;
			}
		}
	};

	private final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// Clearing the encoder makes save and saveTempPicture return early, and the error
			// dialog closes the screen when its button is pressed.
			case R.id.encode_failed:
				showErrorMessage(R.string.msg_encode_barcode_failed);
				qrCodeEncoder = null;
				break;
			case R.id.encode_succeeded:
				// A non-null bitmap is what unlocks size changes, saving and sharing.
				bitmap = (Bitmap) message.obj;
				barcode.setImageBitmap(bitmap);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Any other action finishes the screen before a layout is set, so init never runs for
			// it.
			if (action.equals("com.raldero.ucha.ENCODE") ||
					action.equals(Intent.ACTION_SEND)) {
				setContentView(R.layout.generate_share);
				init();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Builds a fresh encoder from the launching intent on every call and passes it the handler and
	 * the requested pixel size. An IllegalArgumentException from either step shows the contents
	 * error dialog instead.
	 */
	private void getBarcode(int dimension) {
		Intent intent = getIntent();
		try {
			qrCodeEncoder = new QRCodeEncoder(this, intent);
			qrCodeEncoder.requestBarcode(handler, dimension);
		} catch (IllegalArgumentException e) {
			showErrorMessage(R.string.msg_encode_contents_failed);
		}
	}

	private void init() {
		big = (Button) findViewById(R.id.big);
		middle = (Button) findViewById(R.id.middle);
		small = (Button) findViewById(R.id.small);
		share = (Button) findViewById(R.id.share);
		save = (Button) findViewById(R.id.save);

		barcode = (ImageView) findViewById(R.id.barcode);
		barcode.setAdjustViewBounds(true);
		
		// Each button gets its own listener instance, but onClick compares the view with the
		// fields, so any instance handles any of them.
		big.setOnClickListener(new ButtonListener());
		middle.setOnClickListener(new ButtonListener());
		small.setOnClickListener(new ButtonListener());
		share.setOnClickListener(new ButtonListener());
		save.setOnClickListener(new ButtonListener());

		((TextView)findViewById(R.id.title)).setText("生成二维码");
		((TextView)findViewById(R.id.detail)).setText(" - 结果");
		back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		final View layout = findViewById(R.id.encode_view);
		layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		firstLayout = true;
	}

	/**
	 * Armed in onResume and cleared by the layout listener after its single encode.
	 */
	private boolean firstLayout;

	/**
	 * The highlight colours change on every tap, but a size is recomputed only once a first code
	 * exists. For example, with a 720-pixel shorter side, the three ratios give 450, 360 and 270
	 * px.
	 */
	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(share)) {
				showListViewDialog();
			} else if (v.equals(big)) {
				big.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
				middle.setBackgroundColor(Color.WHITE);
				small.setBackgroundColor(Color.WHITE);
				big.setTextColor(Color.WHITE);
				middle.setTextColor(Color.BLACK);
				small.setTextColor(Color.BLACK);
				if(bitmap != null) {
					imageFormat = "(大)";
					barcodeDimension = (smallerDimension * 5 / 8);
					getBarcode(barcodeDimension);
				}
			} else if (v.equals(middle)) {
				big.setBackgroundColor(Color.WHITE);
				middle.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
				small.setBackgroundColor(Color.WHITE);
				big.setTextColor(Color.BLACK);
				middle.setTextColor(Color.WHITE);
				small.setTextColor(Color.BLACK);
				if(bitmap != null) {
					imageFormat = "(中)";
					barcodeDimension = (smallerDimension * 4 / 8);
					getBarcode(barcodeDimension);
				}
			} else if (v.equals(small)) {
				big.setBackgroundColor(Color.WHITE);
				middle.setBackgroundColor(Color.WHITE);
				small.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
				big.setTextColor(Color.BLACK);
				middle.setTextColor(Color.BLACK);
				small.setTextColor(Color.WHITE);
				if(bitmap != null) {
					imageFormat = "(小)";
					// Business cards hold more data, so a small code only triggers a hint; the
					// small size is still applied.
					if(qrCodeEncoder.getType().equals("CARD_TYPE"))
						showToast("名片信息比较大，建议选择大图");
					barcodeDimension = (smallerDimension * 3 / 8);
					getBarcode(barcodeDimension);
				}
			} else if (v.equals(save)) {
				if(qrCodeEncoder == null || bitmap == null)
					return;
				String contents = qrCodeEncoder.getContents();
				Bitmap bm;
				try {
					// Saves a fresh encode at barcodeDimension rather than the displayed bitmap,
					// so the file matches the chosen size.
					bm = QRCodeEncoder.encodeAsBitmap(contents, BarcodeFormat.QR_CODE, barcodeDimension, barcodeDimension);
				} catch (WriterException we) {
					we.printStackTrace();
					showToast("图片保存失败");
					return;
				}
				// For contents "hello" with the middle size chosen, the name becomes "hello(中)".
				String pName = getBarcodeName(contents);
				pName += imageFormat;
				// An existing file is never overwritten; the user is only told where it already
				// is.
				if(FileUtil.isPictureExists(pName))
					showToast("图片已经存在，位于" + FileUtil.BASE_PATH + "目录下");
				else {
					if(FileUtil.savePicture(pName, bm)) {
						showToast("图片保存在" + FileUtil.BASE_PATH + "目录下");
						GalleryUtil.sendRefreshGallery(GenerateShare.this);
						// The gallery refresh and the counter bump happen only after a successful
						// save.
						PictureManager.updateType += 3;
					} else {
						showToast("图片保存失败");
					}
				}	
			}
		}
	}

	private void showToast(String msg) {
		ToastUtil.toastShort(GenerateShare.this, msg);
	}

	/** 显示分享 */
	private void showListViewDialog() {
		ListViewDialog dialog = new ListViewDialog(GenerateShare.this, "分享");
		dialog.hideTips();
		dialog.hideButtonLayout();
		dialog.initListView(shares);
		dialog.setOnClickListener(new OnListViewDialogClickListener() {
			@Override
			public void onRightButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
			}

			@Override
			public void onItemClick(int index) {
				parsePosition(index);
			}
		});
	}

	/**
	 * Each index copies its label into the "type" extra, which startShareActivity and
	 * ShareActivity read.
	 */
	private void parsePosition(int index) {
		if (index == 0) {
			Intent intent = new Intent();
			intent.putExtra("type", shares[0]);
			startShareActivity(intent);	
		} else if (index == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", shares[1]);
			startShareActivity(intent);	
		} else if (index == 2) {
			Intent intent = new Intent();
			intent.putExtra("type", shares[2]);
			startShareActivity(intent);	
		}
	}

	private void startShareActivity(Intent intent) {
		intent.setClass(GenerateShare.this, ShareActivity.class);
		//QQ空间无需保存图片
		if(!intent.getStringExtra("type").equals(shares[1])) {
			String path = saveTempPicture();
			// When saveTempPicture fails, a null path is passed along as it is.
			intent.putExtra("path", path);
		}
		startActivity(intent);
	}

	/**
	 * Returns null when there is no encoder or bitmap, or when encoding or saving fails. The
	 * returned path has no size suffix, so it differs from the name used by the save button.
	 */
	private String saveTempPicture() {
		String pathValue = null;
		if(qrCodeEncoder == null || bitmap == null)
			return pathValue;
		String contents = qrCodeEncoder.getContents();
		Bitmap bm;
		try {
			bm =  QRCodeEncoder.encodeAsBitmap(contents, BarcodeFormat.QR_CODE, barcodeDimension, barcodeDimension);
		} catch (WriterException e) {
			return null;
		}
		
		String pName = getBarcodeName(contents);
		// The path is assembled here, separately from the savePicture call that writes the file.
		pathValue = FileUtil.BASE_PATH + "/" + pName + ".png";
		if (!FileUtil.savePicture(pName, bm))
			return null;
		return pathValue;
	}

	/**
	 * Defaults to the cleaned contents. Card and phone codes are named from the CARD_NAME extra,
	 * and SMS codes from ENCODE_DATA, each followed by a type word.
	 */
	private String getBarcodeName(String contents) {
		Intent intent = getIntent();
		String name = makeBarcodeFileName(contents);
		if(qrCodeEncoder.getType().equals("CARD_TYPE")) {
			name = makeBarcodeFileName(intent.getStringExtra("CARD_NAME"));
			name += "的名片";
		} else if(qrCodeEncoder.getType().equals("PHONE_TYPE")) {
			name = makeBarcodeFileName(intent.getStringExtra("CARD_NAME"));
			name += "的电话";
		} else if(qrCodeEncoder.getType().equals("SMS_TYPE")) {
			name = makeBarcodeFileName(intent.getStringExtra("ENCODE_DATA"));
			name += "的短信";
		}
		return name;
	}

	private void showErrorMessage(int msg) {
		SimpleAlertDialog.alert(GenerateShare.this, getResources().getString(msg), new OnOkButtonClickListener(){
			@Override
			public void doJob(String text) {
				finish();
			}
		});
	}

	private String makeBarcodeFileName(CharSequence contents) {
		int length = Math.min(MAX_BARCODE_FILENAME_LENGTH, contents.length());
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char c = contents.charAt(i);
			if (isInvalidFileNameChar(c)) {
				result.append('_');
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * The nine characters checked here are those that Windows-style file systems reject in names.
	 */
	private boolean isInvalidFileNameChar(char c) {
		return c == '\\' ||
				c == '/' ||
				c == ':' ||
				c == '*' ||
				c == '?' ||
				c == '"' ||
				c == '<' ||
				c == '>' ||
				c == '|';
	}

	/**
	 * Matches six Unicode blocks, including general punctuation and fullwidth forms, so a dash
	 * such as U+2014 also counts.
	 */
	public boolean isChinese(char c) {
		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		if(unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| unicodeBlock ==  Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Closes this screen and opens the activity class popped from ActivityStack, so going back
	 * consumes one entry, once while the screen closes. A text sent by another app returns to that
	 * app.
	 */
	private void goBack() {
		// The guard keeps a second call during closing from popping another stack entry.
		if (isFinishing())
			return;
		finish();
		if (Intent.ACTION_SEND.equals(getIntent().getAction()))
			return;
		Intent intent = new Intent(GenerateShare.this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack first, and every key still reaches the default handling
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}

}
