/*
 * Shows a guide as pages of a ViewFlipper. Each tap moves one page forward, and a tap on the last
 * page, or Back, leaves the guide.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.raldero.ucha.util.ActivityStack;

/**
 * 引导页面: 点击翻到下一页, 最后一页之后返回, 并带上 "showView" 让扫描界面询问下次是否显示
 */
public class IndexView extends Activity {
	private ViewFlipper viewFlipper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_view);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is zero-based: with 3 pages, taps on pages 0 and 1 advance, and a tap
				// on page 2 leaves.
				if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
					viewFlipper.showNext();
				} else {
					goBack();
				}
			}
		});
	}

	private void goBack() {
		// isFinishing stops a second tap or Back from popping another class off the stack.
		if (isFinishing())
			return;
		finish();
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		intent.putExtra("showView", true);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
