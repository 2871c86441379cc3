/*
 * Routes a decoded barcode by format and type. QR codes holding a URI or URL are opened as links,
 * other QR codes are shown on the DisplayContents screen, and any other format is reported through
 * the optional error handler. Only the display branch finishes the caller and pushes returnClass
 * onto ActivityStack, so that screen's back action can restart it.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;

import com.raldero.ucha.listener.ErrorHandler;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.ToastUtil;
import com.raldero.ucha.util.UrlUtil;

/**
 * BarcodeParser.java 用于处理二维码图片的信息显示
 */
public class BarcodeParser {
	// 发起此动作的Activity
	private Activity activity = null;

	// 返回的类名,显示的时候点击返回,将返回到该页面
	private Class<?> returnClass = null;

	public BarcodeParser(Activity activity, Class<?> returnClass) {
		this.activity = activity;
		this.returnClass = returnClass;
	}

	/**
	 * 解析二维码,并触发相应的工作
	 * 
	 * @param barcodeFormat
	 *            二维码格式
	 * @param type
	 *            二维码类型
	 * @param text
	 *            二维码内容
	 * @param errorHandler
	 *            非二维码时的错误处理, 可为 null
	 */
	public void parseBarcode(String barcodeFormat, String type, String text, ErrorHandler errorHandler) {
		if (barcodeFormat.equals("QR_CODE")) {
			if (type.equals("URI") || type.equals("URL")) {// 地址
				// The link text is trimmed first. If the link fails, only a toast appears and the
				// current Activity stays open.
				UrlUtil.openLink(activity, text.trim(), new ErrorHandler() {

					@Override
					public void handle(String message) {
						ToastUtil.toastLong(activity, "网址无效");
					}
				});
			} else {
				Intent intent = new Intent(activity, DisplayContents.class);
				intent.putExtra("text", text);
				intent.putExtra("type", type);
				activity.finish();
				ActivityStack.activityStack.push(returnClass);
				activity.startActivity(intent);
			}
		} else {
			if (errorHandler != null) {
				errorHandler.handle("无效二维码");
			}
		}
	}
}
