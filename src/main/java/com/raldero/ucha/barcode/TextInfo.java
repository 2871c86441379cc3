/*
 * Takes free text and, when the create button is tapped, starts the com.raldero.ucha.ENCODE
 * activity to render it as a QR code of TEXT_TYPE. Its navigation mirrors the phone screen. It
 * finishes itself before launching and pushes its class onto the shared ActivityStack. On the back
 * key it pops a class and starts that class.
 */
package com.raldero.ucha.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.raldero.ucha.R;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.HideSoftInputUtil;
import com.raldero.ucha.util.TextWatcherUtil;
import com.raldero.ucha.util.ToastUtil;

public class TextInfo extends Activity {

	/** 生成二维码按钮 */
	private ImageView generate = null;

	private EditText textContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_info);
		generate = (ImageView) findViewById(R.id.back);
		generate.setImageResource(R.drawable.btn_create);
		textContent = (EditText) findViewById(R.id.text_content);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("生成二维码");
		TextView detail = (TextView) findViewById(R.id.detail);
		detail.setText(" - 文本信息");

		generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick();

			}
		});
		textContent.addTextChangedListener(new TextWatcherUtil(this, 200,
				textContent));

	}

	private void doClick() {
		String text = textContent.getText().toString();
		// TextUtils.isEmpty only rejects an empty field; text made only of spaces passes and is
		// encoded as typed.
		if (TextUtils.isEmpty(text)) {
			showToast("请输入文本内容");
		} else {
			finish();
			// The class is pushed before launching so that a later goBack elsewhere can pop it and
			// return here.
			ActivityStack.activityStack.push(TextInfo.class);
			Intent it = new Intent("com.raldero.ucha.ENCODE");
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			it.putExtra("ENCODE_TYPE", "TEXT_TYPE");
			it.putExtra("ENCODE_DATA", text);
			// Only three extras are sent here; unlike the phone screen there is no CARD_NAME.
			it.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
			startActivity(it);
		}
	}

	private void showToast(String text) {
		ToastUtil.toastShort(this, text);
	}

	/**
	 * 退出
	 */
	private void goBack() {
		if (isFinishing())
			return;
		finish();
		// Exactly one entry is popped, and the new intent targets that popped class.
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Called only for touch-downs that reached the activity itself, such as taps outside
			// the text field.
			HideSoftInputUtil.hideSoftInput(this);
		}
		return super.onTouchEvent(event);
	}

}
