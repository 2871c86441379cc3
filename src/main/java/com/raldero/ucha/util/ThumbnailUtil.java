/*
 * Decodes a bitmap from a path, file, stream or resource, then crops and scales it to the
 * requested size, or to 64 by 64 when no size is given.
 */
package com.raldero.ucha.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.InputStream;

public class ThumbnailUtil {
	public static Bitmap createThumbnail(Bitmap bm, int width, int height){
		// OPTIONS_RECYCLE_INPUT recycles the source bitmap, so callers must not use bm after this
		// call.
		return ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	public static Bitmap createThumbnail(Bitmap bm){
		return createThumbnail(bm, 64, 64);
	}
	
	public static Bitmap createThumbnail(String path, int width, int height){
		return createThumbnail(BitmapFactory.decodeFile(path), width, height);
	}
	
	public static Bitmap createThumbnail(File file, int width, int height){
		return createThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath()), width, height);
	}
	
	public static Bitmap createThumbnail(InputStream is, int width, int height){
		// The stream is read here but not closed. The caller still owns it.
		return createThumbnail(BitmapFactory.decodeStream(is), width, height);
	}
	
	public static Bitmap createThumbnail(Resources res, int resId, int width, int height){
		return createThumbnail(BitmapFactory.decodeResource(res, resId), width, height);
	}
}
