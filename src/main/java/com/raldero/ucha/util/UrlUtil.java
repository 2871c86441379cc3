/*
 * Opens a link with the app that views it, and reports failure through a handler that may be null.
 */
package com.raldero.ucha.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.raldero.ucha.listener.ErrorHandler;

public class UrlUtil {
	/**
	 * 用浏览器打开链接(没有协议的网址按http打开), 链接无效或没有程序可以打开时交给errorHandler(可为null)
	 */
	public static void openLink(Activity activity, String url, ErrorHandler errorHandler) {
		// Text that is not a full URL but looks like a web address gets a guessed scheme, so a
		// bare host and path opens as http.
		if (!URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
			url = URLUtil.guessUrl(url);
		}
		if (URLUtil.isValidUrl(url)) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			} catch (ActivityNotFoundException e) {
			}
		}
		if (errorHandler != null) {
			errorHandler.handle("网址无效");
		}
	}
}
