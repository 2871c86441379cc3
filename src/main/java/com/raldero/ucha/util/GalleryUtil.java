/*
 * Helpers for the system gallery. One asks the media scanner to index the app's picture folder;
 * the other launches an image picker whose result comes back to the activity under
 * CaptureActivity.OPEN_GALLERY.
 */
package com.raldero.ucha.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldero.ucha.CaptureActivity;

import java.io.File;

public class GalleryUtil {
	/**
	 * 通知媒体库图片有变化, 图库中才能看到新图片
	 */
	public static void sendRefreshGallery(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(FileUtil.TONGPAI_PATH))));
	}

	/**
	 * 打开系统图库选择图片, 裁剪后的图片以"data"返回
	 */
	public static void openSystemGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CaptureActivity.OPEN_GALLERY);
	}
}
