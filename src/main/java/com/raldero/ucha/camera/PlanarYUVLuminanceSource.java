/*
 * Exposes the first width*height bytes of a preview frame, its luminance plane, to zxing as single
 * rows or as a full matrix.
 */
package com.raldero.ucha.camera;

import com.google.zxing.LuminanceSource;

/**
 * 预览帧(YUV)的亮度平面, 即数据的前 width*height 个字节
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {
	private final byte[] yuvData;

	public PlanarYUVLuminanceSource(byte[] yuvData, int width, int height) {
		super(width, height);
		this.yuvData = yuvData;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		// The caller's row buffer is reused when it is long enough; row y starts at offset
		// y*width.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(yuvData, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		byte[] matrix = new byte[getWidth() * getHeight()];
		System.arraycopy(yuvData, 0, matrix, 0, matrix.length);
		return matrix;
	}
}
