/*
 * Collects a contact name and phone number and, when the create button is tapped, starts whatever
 * activity answers the com.raldero.ucha.ENCODE action to turn them into a QR code. Both ways out
 * of this screen finish it and use the shared ActivityStack. Going forward pushes this class onto
 * it. The back key pops a class from it and starts that class. A touch that no view takes hides
 * the soft keyboard.
 */
package com.raldero.ucha.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class Telephone extends Activity {

	/** 生成二维码按钮 */
	private ImageView generate = null;
	/** 电话号码 */
	private EditText tel = null;
	/** 联系人姓名 */
	private EditText name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.telephone);
		// The header's back image view becomes the create button by swapping its drawable.
		generate = (ImageView) findViewById(R.id.back);
		generate.setImageResource(R.drawable.btn_create);
		tel = (EditText) findViewById(R.id.tel);
		name = (EditText) findViewById(R.id.name);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("生成二维码");
		TextView detail = (TextView) findViewById(R.id.detail);
		detail.setText(" - 电话分享");

		tel.addTextChangedListener(new TextWatcherUtil(this, 20, tel));
		name.addTextChangedListener(new TextWatcherUtil(this, 10, name));
		generate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameTxt = name.getText().toString();
				// The name is checked before the phone, so with both empty only the name prompt
				// shows and nothing is launched.
				if (nameTxt == null || nameTxt.equals("")) {
					showToast("请输入姓名");
					return;
				}
				String telTxt = tel.getText().toString();
				if (telTxt == null || telTxt.equals("")) {
					showToast("请输入电话");
					return;
				} else {
					// finish() runs before the launch so this screen is not left under the
					// encoder; coming back relies on the class pushed next.
					finish();
					ActivityStack.activityStack.push(Telephone.class);
					Intent it = new Intent("com.raldero.ucha.ENCODE");
					// Type, data and format use the same keys TextInfo sends; CARD_NAME is added
					// only in this phone case.
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					it.putExtra("ENCODE_TYPE",
							"PHONE_TYPE");
					it.putExtra("ENCODE_DATA", telTxt);
					it.putExtra("CARD_NAME", nameTxt);
					it.putExtra("ENCODE_FORMAT",
							BarcodeFormat.QR_CODE.toString());
					startActivity(it);

				}
			}

		});

	}

	private void showToast(String text) {
		ToastUtil.toastShort(this, text);
	}

	/**
	 * 退出
	 */
	private void goBack() {
		// This guard stops a back press made while already finishing from popping a second class
		// off the stack.
		if (isFinishing())
			return;
		finish();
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
		// Activity.onTouchEvent only receives touches that no view consumed, so this fires on taps
		// outside the input fields.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HideSoftInputUtil.hideSoftInput(this);
		}
		return super.onTouchEvent(event);
	}
}
