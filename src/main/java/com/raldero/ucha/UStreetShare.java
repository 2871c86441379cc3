/*
 * Shows a titleless screen headed 优街分享 with a " - 下载" detail line. Leaving it through the back
 * image or the back key finishes it and opens the activity class popped from the shared
 * ActivityStack.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.ucha.util.ActivityStack;

public class UStreetShare extends Activity {	
	private ImageView back = null;	//返回键
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ustreet_share);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("优街分享");
		TextView detail = (TextView)findViewById(R.id.detail);
		detail.setText(" - 下载");
		
		back = (ImageView)findViewById(R.id.back);	
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();				
			}		
		});	
	}
	
	/**
	 * 返回操作
	 */
	private void goBack() {
		// finish() makes isFinishing() return true, so a repeated call, such as a quick second
		// tap, neither pops the stack again nor starts a second activity.
		if (isFinishing())
			return;
		finish();
		// Each call consumes the top entry of the shared stack and opens that activity class in
		// place of this one.
		Intent intent = new Intent(UStreetShare.this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	//Key的监控
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// The back key still goes on to the default handling after goBack has already finished
		// this activity.
		return super.onKeyDown(keyCode, event);
	}
}
