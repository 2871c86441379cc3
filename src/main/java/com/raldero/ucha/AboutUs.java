/*
 * Shows the help screen: a header with a back button, a button that checks for updates, and
 * contact text with some names colored. Back navigation comes from either the header button or the
 * hardware key. It finishes this screen and restarts whichever Activity class was most recently
 * pushed on the shared ActivityStack, so a class must be on that stack before this screen is
 * opened. The update button hands the check's outcome to a callback that chooses one of three
 * dialogs.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.ucha.listener.UpdateCallback;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.CheckForUpdates;
import com.raldero.ucha.util.ColorUtil;

/**
 * 帮助中心
 */
public class AboutUs extends Activity {

	private ImageView back = null;
	private Button checkUpdates = null;
	private TextView text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_);

		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		checkUpdates = (Button) findViewById(R.id.check_for_update);
		checkUpdates.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A new checker is made on each click, and the callback below captures it, so the
				// same instance that ran the check also shows the result dialog.
				final CheckForUpdates update = new CheckForUpdates(AboutUs.this);

				update.doUpdate(true, new UpdateCallback() {

					@Override
					public void onSuccess(int versionCode, String versionName) {
						update.showUpdateDialog(versionCode, versionName);
					}

					@Override
					public void onFail(int status, String result) {
						// Any failure status other than ERROR is treated as "no update available".
						// Only ERROR shows the message passed in result.
						if (status != CheckForUpdates.ERROR) {
							update.showNoUpdateDialog();
						} else {
							update.showErrorDialog(result);
						}
					}
				});
			}
		});


		((TextView) findViewById(R.id.title)).setText("帮助中心");
		((TextView) findViewById(R.id.detail)).setVisibility(View.GONE);

		text = (TextView)findViewById(R.id.text);
		String company = "Acme Soft Ltd.";
		String tongpai  = "通拍 for Android";
		String pailide  = "拍立得 for Android";
		String weixiaoshou  = "微销售 for Android";
		String content = "       感谢您使用"+company+"出品的 "+tongpai+",如果您在使用的过程中有什么问题或建议,请联系我们.\n\n"+" Acme Soft官网: www.acmesoft.example\n"+" 产品网站: www.acmesoft.example\n"+" Email: contact@acmesoft.example\n"+"\n同时欢迎您使用Acme Soft旗下其它产品:"+"\n\t1."+pailide+",精彩世界,即拍即得."+"\n\t2."+weixiaoshou+",产品续订好帮手.";
		// Each name below is colored from its first position found by indexOf up to that position
		// plus its length, exclusive. For example, a name at index 12 with length 14 colors
		// characters 12 to 25. Every name is part of content, so indexOf never returns -1.
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the color.
		SpannableString spannable = new SpannableString(content);
				spannable.
				setSpan(new ForegroundColorSpan(ColorUtil.TONGPAI_COLOR), 
						content.indexOf(company),content.indexOf(company) +company.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.
				setSpan(new ForegroundColorSpan(ColorUtil.TONGPAI_COLOR), 
						content.indexOf(tongpai),content.indexOf(tongpai) +tongpai.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				spannable.setSpan(new ForegroundColorSpan(ColorUtil.TONGPAI_COLOR), 
						content.indexOf(pailide),content.indexOf(pailide) +pailide.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.
				setSpan(new ForegroundColorSpan(ColorUtil.TONGPAI_COLOR), 
						content.indexOf(weixiaoshou),content.indexOf(weixiaoshou) +weixiaoshou.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannable);
	}

	private void goBack() {
		// Without this guard, a second back press or click while the screen is finishing would pop
		// another class off the stack.
		if (isFinishing())
			return;
		finish();
		// The most recently pushed class, the screen to return to, is removed from the stack and
		// started.
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// The back key still passes on to the default handling after goBack has begun finishing.
		return super.onKeyDown(keyCode, event);
	}
}
