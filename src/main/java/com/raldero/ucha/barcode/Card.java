/*
 * Collects business card fields and launches the "com.raldero.ucha.ENCODE" activity to turn them
 * into a QR code. The generate button first requires name, a pattern-valid email and phone. It
 * then always adds those three, adds each optional field only when it is non-empty, and drops the
 * weibo and web fields when they still hold only their prefilled prefix. The spinner sets choice,
 * which decides whether the contact field goes out as CARD_QQ or as a validated CARD_MSN. Before
 * launching, the activity finishes and pushes its class onto ActivityStack; Back pops that stack
 * to reopen the previous screen.
 */
package com.raldero.ucha.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.raldero.ucha.R;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.HideSoftInputUtil;
import com.raldero.ucha.util.TextWatcherUtil;
import com.raldero.ucha.util.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects business card fields and sends them as extras to the "com.raldero.ucha.ENCODE" activity,
 * which makes a QR code.
 */
public class Card extends Activity {
	/**
	 * Prefilled into the web field by findView. A value still equal to it counts as empty and is
	 * not sent.
	 */
	private static final String HTTP = "http://";
	/**
	 * Prefilled into the weibo field, and likewise dropped when left unchanged.
	 */
	private static final String WEIBO = "http://weibo.com/";
	private ImageView generate = null;
	private Spinner qqSpinner = null;
	
	private EditText name = null;
	private EditText unit = null;
	private EditText job = null;
	private EditText phone = null;
	private EditText email = null;
	private EditText method = null;
	private EditText weibo = null;
	private EditText web = null;
	private EditText address = null;
	
	// 0 = QQ, 1 = MSN
	private int choice = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card);
		
		((TextView) findViewById(R.id.title)).setText("生成二维码");
		((TextView) findViewById(R.id.detail)).setText(" - 名片分享");
		// The header's back image is reused as the generate button.
		generate = (ImageView) findViewById(R.id.back);
		generate.setImageResource(R.drawable.btn_create);
		generate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// judge name and tel and email are not null
				if (checkNameAndEmail()) {
					Intent intent = new Intent("com.raldero.ucha.ENCODE");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.putExtra("ENCODE_TYPE", "CARD_TYPE");
					String name = Card.this.name.getText().toString();
					intent.putExtra("CARD_NAME", name);
					String tel = Card.this.phone.getText().toString();
					intent.putExtra("CARD_PHONE", tel);
					String mail = Card.this.email.getText().toString();
					intent.putExtra("CARD_EMAIL", mail);
					intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
					String unit = Card.this.unit.getText().toString();
					if (unit != null && !unit.equals("")) {
						intent.putExtra("CARD_UNIT", unit);
					}
					String job = Card.this.job.getText().toString();
					if (job != null && !job.equals("")) {
						intent.putExtra("CARD_JOB", job);
					}
					String weibo = Card.this.weibo.getText().toString();
					if (weibo != null && !weibo.equals("") && !weibo.equals(WEIBO)) {
						intent.putExtra("CARD_WEIBO", weibo);
					}
					String web = Card.this.web.getText().toString();
					if (web != null && !web.equals("") && !web.equals(HTTP)) {
						intent.putExtra("CARD_WEB", web);
					}
					String address = Card.this.address.getText().toString();
					if (address != null && !address.equals("")) {
						intent.putExtra("CARD_ADDRESS", address);
					}
					String method = Card.this.method.getText().toString();
					if (method != null && !method.equals("")) {
						// MSN must pass the same pattern as email. On failure the click returns
						// before finish, so the form stays open with its input intact.
						if (choice == 1) {
							if (isValidAddressFormat(method)) {
								intent.putExtra("CARD_MSN", method);
							} else {
								showToast("MSN地址不合法");
								return ;
							}
						} else {
							// QQ values are sent without any format check.
							intent.putExtra("CARD_QQ", method);
						}
					}
					// The activity finishes and pushes Card.class before starting the encoder, so
					// a later pop in goBack reopens this form.
					Card.this.finish();
					ActivityStack.activityStack.push(Card.class);
					startActivity(intent);
				}
			}
		});
		// get views from id
		this.findView();
		
		qqSpinner = (Spinner) findViewById(R.id.qq);
		initSpinner();
	}
	
	/*
	 * check name, email and tel are filled in and the email is valid
	 */
	protected boolean checkNameAndEmail() {
		// Checks run in the order name, empty email, email format, phone; only the first failure
		// shows a toast.
		String name = this.name.getText().toString();
		if (name == null || name.equals("")) {
			showToast("请填写姓名");
			return false;
		}
		String email = this.email.getText().toString();
		if (email == null || email.equals("")) {
			showToast("请填写邮件");
			return false;
		} else if (!isValidAddressFormat(email)) {
			showToast("邮件地址不合法");
			return false;
		}
		String tel = this.phone.getText().toString();
		if (tel == null || tel.equals("")) {
			showToast("请填写电话");
			return false;
		}
		return true;
	}

	private void initSpinner() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("QQ");
		list.add("MSN");
		ArrayAdapter<String> methodAdapter = 
				new ArrayAdapter<String>(Card.this, android.R.layout.simple_spinner_item, list);
		methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		qqSpinner.setAdapter(methodAdapter);
		
		qqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps choice in step with the spinner: QQ gets a phone keypad and MSN gets an
				// email keyboard.
				if (position == 0) {
					choice = 0;
					method.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if (position == 1) {
					choice = 1;
					method.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	private void showToast(String msg) {
		ToastUtil.toastShort(Card.this, msg);
	}
	
	private boolean isValidAddressFormat(String email) {
		Pattern p = Pattern.compile("[\\w.-]+@([\\w-]+\\.)+[a-zA-Z]{2,}");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void goBack() {
		// Guards against a second Back press, during finishing, popping the stack again.
		if (isFinishing())
			return;
		this.finish();
		// Reopens whichever activity class was pushed most recently.
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * get views from layout
	 */
	private void findView() {
		name = (EditText) findViewById(R.id.name);
		unit = (EditText) findViewById(R.id.unit);
		job = (EditText) findViewById(R.id.job);
		phone = (EditText) findViewById(R.id.tel);
		email = (EditText) findViewById(R.id.email);
		method = (EditText) findViewById(R.id.method);
		weibo = (EditText) findViewById(R.id.weibo);
		// The field starts with the prefix so the user only types the rest; the submit check drops
		// it if it is left unchanged.
		weibo.setText(WEIBO);
		web = (EditText) findViewById(R.id.web);
		web.setText(HTTP);
		address = (EditText) findViewById(R.id.address);
		
		addTextWatcherListener();
	}
	
	private void addTextWatcherListener() {
		// Each field gets its own TextWatcherUtil with a per-field number as its second argument.
		name.addTextChangedListener(new TextWatcherUtil(this, 10, name));
		unit.addTextChangedListener(new TextWatcherUtil(this, 40, unit));
		job.addTextChangedListener(new TextWatcherUtil(this, 20, job));
		phone.addTextChangedListener(new TextWatcherUtil(this, 20, phone));
		email.addTextChangedListener(new TextWatcherUtil(this, 40, email));
		method.addTextChangedListener(new TextWatcherUtil(this, 40, method));
		weibo.addTextChangedListener(new TextWatcherUtil(this, 50, weibo));
		web.addTextChangedListener(new TextWatcherUtil(this, 50, web));
		address.addTextChangedListener(new TextWatcherUtil(this, 100, address));
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN, so the soft keyboard is hidden once per touch rather than on
		// every move.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			HideSoftInputUtil.hideSoftInput(Card.this);
		}
		return super.onTouchEvent(event);
	}
}
