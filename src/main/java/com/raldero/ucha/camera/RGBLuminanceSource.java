/*
 * Builds one luminance byte per pixel from a Bitmap and passes the result to the planar source as
 * a single plane.
 */
package com.raldero.ucha.camera;

import android.graphics.Bitmap;

/**
 * 图片像素的亮度, 图片为 null 或不可读时抛出异常
 */
public final class RGBLuminanceSource extends PlanarYUVLuminanceSource {

	public RGBLuminanceSource(Bitmap bitmap) {
		super(luminances(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	private static byte[] luminances(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// A weighted average with green counted twice and alpha ignored: pure red gives
			// (255+0+0+0)>>2 = 63.
			luminances[i] = (byte) ((r + g + g + b) >> 2);
		}
		return luminances;
	}
}
