/*
 * Shows the main menu of image icons, each opening a feature screen: help, history, barcode
 * generation, street sharing, about, and picture management. The back icon, like the back key,
 * leaves the menu. Screens are linked through the shared ActivityStack.activityStack instead of
 * the system back stack. Opening a screen finishes this menu and pushes HomePageActivity, so that
 * screen can pop it to return here. Going back pops whatever class is on top and starts it.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.raldero.ucha.history.HistoryRecord;
import com.raldero.ucha.util.ActivityStack;

public class HomePageActivity extends Activity {

	private ImageView back = null;
	private ImageView helpCenter = null;
	private ImageView historyRecord = null;
	private ImageView generateBarcode = null;
	private ImageView uStreetShare = null;
	private ImageView aboutUs = null;
	private ImageView pictureManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects them.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_page);
		// Views must be found before addListener runs, because the listeners are attached to these
		// fields.
		this.findViews();
		this.addListener();
	}

	private void findViews() {
		back = (ImageView) this.findViewById(R.id.back);
		helpCenter = (ImageView) this.findViewById(R.id.help_center);
		historyRecord = (ImageView) this.findViewById(R.id.history_record);
		generateBarcode = (ImageView) this.findViewById(R.id.generate_barcode);
		uStreetShare = (ImageView) this.findViewById(R.id.ustreet_share);
		aboutUs = (ImageView) this.findViewById(R.id.about_us);
		pictureManager = (ImageView) this.findViewById(R.id.picture_manage);
	}

	private void addListener() {
		// Each icon has its own anonymous listener, so unlike a shared listener no view comparison
		// is needed.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		helpCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(UsingHelp.class);
			}
		});
		historyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(HistoryRecord.class);
			}
		});
		generateBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(GenerateBarcode.class);
			}
		});
		uStreetShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(UStreetShare.class);
			}
		});
		aboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(AboutUs.class);
			}
		});
		pictureManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityByClass(PictureManager.class);
			}
		});
	}

	private void goBack() {
		// If finish has already been called, a repeated back event returns here without popping a
		// second class from the shared stack.
		if (isFinishing())
			return;
		this.finish();
		Class<?> activityClass = ActivityStack.activityStack.pop();
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}

	private void startActivityByClass(Class<?> activityClass) {
		// The menu is finished before the target starts, so returning depends only on the pushed
		// HomePageActivity entry being popped later.
		this.finish();
		ActivityStack.activityStack.push(HomePageActivity.class);
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the back icon both go through goBack. The key event is then still
		// handed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}

}
