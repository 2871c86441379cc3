/*
 * Takes one email address and hands it to the "com.raldero.ucha.ENCODE" activity for QR encoding.
 * The generate button rejects an empty or pattern-invalid address with a toast; otherwise it
 * finishes this activity and pushes its class onto ActivityStack, so Back from the next screen can
 * return here. It then sends the address as ENCODE_DATA with ENCODE_TYPE "EMAIL_TYPE". Back here
 * pops the stack and starts the previous class.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Email extends Activity {
	private ImageView generate = null;
	private EditText email = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email);
		
		// The header's back image is reused as the generate button.
		generate = (ImageView) findViewById(R.id.back);
		generate.setImageResource(R.drawable.btn_create);
		
		email = (EditText) findViewById(R.id.email);
		
		((TextView) findViewById(R.id.title)).setText("生成二维码");
		((TextView) findViewById(R.id.detail)).setText(" - Email");
		
		email.addTextChangedListener(new TextWatcherUtil(this, 40, email));
		generate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = Email.this.email.getText().toString();
				// An empty address is caught first, so the format check only ever sees text.
				if (email == null || email.equals("")) {
					showToast("请输入您的邮件地址");
				} else if (!isValidAddressFormat(email)) {
					showToast("请输入合法的邮件地址");
				} else {
					// The push must precede the launch, because the next screen's Back relies on
					// popping this class.
					Email.this.finish();
					ActivityStack.activityStack.push(Email.class);
					Intent intent = new Intent("com.raldero.ucha.ENCODE");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.putExtra("ENCODE_TYPE", "EMAIL_TYPE");
					intent.putExtra("ENCODE_DATA", email);
					intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
					startActivity(intent);
				}
			}
		});
	}

	private boolean isValidAddressFormat(String email) {
		Pattern p = Pattern.compile("[\\w.-]+@([\\w-]+\\.)+[a-zA-Z]{2,}");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void showToast(String msg) {
		ToastUtil.toastShort(Email.this, msg);
	}
	
	private void goBack() {
		// Skips a repeated Back while finishing, so the stack is popped only once.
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
		// Hides the keyboard when a touch begins outside the input field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HideSoftInputUtil.hideSoftInput(Email.this);
		}
		return super.onTouchEvent(event);
	}
}
