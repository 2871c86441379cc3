/*
 * Shows a bitmap in a popup centered over a parent view, with a custom animation style. Tapping
 * the image or touching outside the popup dismisses it.
 */
package com.raldero.ucha.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.raldero.ucha.R;

public class PopupWindowUtil {
	private Context context = null;
	
	public PopupWindowUtil(Context context){
		this.context = context;
	}
	
	public void showAtLocation(View parent, Bitmap bm){
		ImageView img = new ImageView(context);
		
		img.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		img.setImageBitmap(bm);
		img.setBackgroundResource(R.drawable.gallery_popup);
		
		final PopupWindow popupWindow = new PopupWindow(img,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 出现和消失动画
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		// 设置对话框出现在屏幕的中心，默认是背景为黑色
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The empty BitmapDrawable set just above gives the window a background, which lets
		// touches outside the window dismiss it.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// 设置触动和得到焦点
		popupWindow.setFocusable(true);
		// 设置为可以在外面触动
		popupWindow.setOutsideTouchable(true);
		// Focus and outside-touch flags set after showing take effect only once update() is
		// called.
		popupWindow.update();
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
}
