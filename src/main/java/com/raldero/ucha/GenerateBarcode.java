/*
 * Shows a screen of image icons that each open one barcode-type screen (text, card, email,
 * telephone, message) or return to the previous screen. Navigation does not rely on the Android
 * back stack: before opening a screen, this activity finishes itself and pushes its own class onto
 * the shared ActivityStack.activityStack. Going back pops the top class from that stack and starts
 * it. onCreate must find the views before attaching listeners, because the shared listener
 * identifies clicks by comparing against those fields.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.raldero.ucha.barcode.Card;
import com.raldero.ucha.barcode.Email;
import com.raldero.ucha.barcode.Message;
import com.raldero.ucha.barcode.Telephone;
import com.raldero.ucha.barcode.TextInfo;
import com.raldero.ucha.util.ActivityStack;

public class GenerateBarcode extends Activity {

	private ImageView back = null;
	private ImageView text = null;
	private ImageView card = null;
	private ImageView email = null;
	private ImageView telphone = null;
	private ImageView message = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.generate_barcode);
		this.findImageViewId();
		this.addListenerForImageView();
	}

	private void findImageViewId() {
		back = (ImageView) this.findViewById(R.id.back);
		text = (ImageView) this.findViewById(R.id.text);
		card = (ImageView) this.findViewById(R.id.card);
		email = (ImageView) this.findViewById(R.id.email);
		telphone = (ImageView) this.findViewById(R.id.telphone);
		message = (ImageView) this.findViewById(R.id.message);
	}
	
	private void addListenerForImageView() {
		back.setOnClickListener(new OnImageViewClickListener());
		text.setOnClickListener(new OnImageViewClickListener());
		card.setOnClickListener(new OnImageViewClickListener());
		email.setOnClickListener(new OnImageViewClickListener());
		telphone.setOnClickListener(new OnImageViewClickListener());
		message.setOnClickListener(new OnImageViewClickListener());
	}
	
	/**
	 * One listener type serves all six icons, and onClick tells them apart by equality with the
	 * stored fields. For example, a click on the card icon selects Card.class.
	 */
	private class OnImageViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Class<?> activityClass = null;
			if (v.equals(back)) {
				goBack();
			} else {
				if (v.equals(text)) {
					activityClass = TextInfo.class;
				} else if (v.equals(card)) {
					activityClass = Card.class;
				} else if (v.equals(email)) {
					activityClass = Email.class;
				} else if (v.equals(telphone)) {
					activityClass = Telephone.class;
				} else if (v.equals(message)) {
					activityClass = Message.class;
				}
				startActivityWithClass(activityClass);				
			}
		}
	}
	
	private void startActivityWithClass(Class<?> activityClass) {
		// Pushing GenerateBarcode lets the opened screen's back handling pop it and recreate this
		// screen, since this instance is finished first.
		this.finish();
		ActivityStack.activityStack.push(GenerateBarcode.class);
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}
	
	private void goBack() {
		// If finishing has already begun, a second back event returns here instead of popping
		// another class off the shared stack.
		if (isFinishing())
			return;
		this.finish();
		Class<?> activityClass = ActivityStack.activityStack.pop();
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same pop-and-start path as the on-screen back icon. The event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}
}
