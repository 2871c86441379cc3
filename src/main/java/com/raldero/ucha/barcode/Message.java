/*
 * Builds an SMS QR request from a phone number and a message body, then opens the
 * "com.raldero.ucha.ENCODE" activity. Both fields are required and are checked in that order, with
 * a toast naming the first one that is empty. On success the activity finishes, pushes its class
 * onto ActivityStack and sends the number as ENCODE_DATA and the text as ENCODE_MSG, with
 * ENCODE_TYPE "SMS_TYPE". Back pops the stack to restart the previous screen.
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

public class Message extends Activity {
	private ImageView generate = null;
	private EditText tel = null;
	private EditText msg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		
		// The header's back image serves as the generate button.
		generate = (ImageView) findViewById(R.id.back);
		generate.setImageResource(R.drawable.btn_create);
		
		tel = (EditText) findViewById(R.id.tel);
		msg = (EditText) findViewById(R.id.msg);
		
		((TextView) findViewById(R.id.title)).setText("生成二维码");
		((TextView) findViewById(R.id.detail)).setText(" - 短信分享");
		
		// Each field gets its own TextWatcherUtil, with 20 for the number and 200 for the message.
		tel.addTextChangedListener(new TextWatcherUtil(this, 20, tel));
		msg.addTextChangedListener(new TextWatcherUtil(this, 200, msg));
		generate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel = Message.this.tel.getText().toString();
				// The phone check runs first, so the message is read only once a number is
				// present.
				if (tel == null || tel.equals("")) {
					showToast("请输入电话号码");
				} else {
					String msg = Message.this.msg.getText().toString();
					if (msg == null || msg.equals("")) {
						showToast("请输入短信内容");
					} else {
						// This class is pushed before the encoder starts, so a later pop returns
						// to this form.
						Message.this.finish();
						ActivityStack.activityStack.push(Message.class);
						Intent intent = new Intent("com.raldero.ucha.ENCODE");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						intent.putExtra("ENCODE_TYPE", "SMS_TYPE");
						intent.putExtra("ENCODE_DATA", tel);
						intent.putExtra("ENCODE_MSG", msg);
						// The format is always QR_CODE, whatever the input.
						intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void showToast(String msg) {
		ToastUtil.toastShort(Message.this, msg);
	}
	
	private void goBack() {
		// The isFinishing guard keeps a second Back press from popping another entry.
		if (isFinishing())
			return;
		this.finish();
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN, so the keyboard is hidden once at the start of each touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HideSoftInputUtil.hideSoftInput(Message.this);
		}
		return super.onTouchEvent(event);
	}
}
