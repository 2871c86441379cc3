/*
 * Shows one decoded result passed in the "type" and "text" extras, after
 * CharacterUtil.getFittableString. For card results, typed "CARD" or "card", it reveals buttons
 * that dial or open the contact editor, and each fills its fields by finding labelled lines in the
 * text through getContactString. Leaving, by the back image or the back key, opens the class on
 * top of ActivityStack.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.CharacterUtil;

public class DisplayContents extends Activity {
	private static final String TAG = DisplayContents.class.getSimpleName();
	private ImageView back = null;
	private TextView text = null;
	private Button dial = null;
	private Button addToContact = null;
	private View layout = null;
	private String content = null;
	private String type = null;
	/**
	 * One listener serves both card buttons and tells them apart by the clicked view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.equals(dial)) 
				doDial();
			else if(v.equals(addToContact)) 
				doAddToContact();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.display_contents);
		((TextView)findViewById(R.id.title)).setText("图片解码");
		((TextView)findViewById(R.id.detail)).setText(" - 结果"); 
		back = (ImageView) findViewById(R.id.back);
		text = (TextView) findViewById(R.id.text);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		layout =  findViewById(R.id.function_layout);
		dial = (Button) findViewById(R.id.dial);
		addToContact = (Button) findViewById(R.id.add_to_contact);
		dial.setOnClickListener(clickListener);
		addToContact.setOnClickListener(clickListener);

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		content = intent.getStringExtra("text");
		content = CharacterUtil.getFittableString(content);

		text.setText(content);

		// The match is exact and case-sensitive, so only these two spellings show the buttons.
		if(type.equals("CARD") || type.equals("card")) {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The isFinishing check stops a second call from popping ActivityStack twice. The popped class
	 * is the screen that pushed itself before opening this one.
	 */
	private void goBack() {
		if (isFinishing())
			return;
		finish();
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}

	protected void doAddToContact() {
		
		String name = getContactString(R.string.name);
		String unit = getContactString(R.string.unit);
		String tel = getContactString(R.string.telphone);
		String email = getContactString(R.string.email2);
		String job = getContactString(R.string.job);
		String address = getContactString(R.string.address);
		
		Intent intent = 
		            new Intent(Intent.ACTION_INSERT);
		        intent.setType("vnd.android.cursor.dir/person");
		        intent.setType("vnd.android.cursor.dir/contact");
		        intent.setType("vnd.android.cursor.dir/raw_contact");
		        
        intent.putExtra("name", name);
        intent.putExtra("phone", tel);
        intent.putExtra("email", email);
        intent.putExtra("full_mode", true);
        // Company, job title and postal address are added only when their label appears in the
        // text; name, phone and email are put even when null.
        if(null != unit) intent.putExtra("company", unit);
        if(null != job) intent.putExtra("job_title", job);
        if(null != address) intent.putExtra("postal", address);
        startActivity(intent);
	}

	protected void doDial() {
		String number = getContactString(R.string.telphone);
		// No dial screen opens when the text has no phone label.
		if (number == null)
			return;
		Uri uri = Uri.parse("tel:" + number);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}
	/**
	 * Finds the resource label in content and returns the text after it, up to the next newline or
	 * to the end if none follows; null when the label is absent. With label "X" and content
	 * "aX12\nb", the label is at index 1, the newline at 4, and the result is "12".
	 */
	private String getContactString(int id) {
		String item = getResources().getString(id);
		String ret = null;
		int index = -1;
		if((index = content.indexOf(item)) >= 0) {
			int nextReturn = -1;
			if((nextReturn = content.indexOf("\n", index)) >= 0) {
				ret = content.substring(content.indexOf(item) + item.length(), nextReturn);
			} else {
				ret = content.substring(content.indexOf(item) + item.length());
			}
		}
		Log.i(TAG, item + (ret == null ? "null" : ret));
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
