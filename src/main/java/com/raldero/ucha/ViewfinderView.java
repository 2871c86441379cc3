/*
 * Draws a centered square frame over the camera preview, dims everything outside it and outlines
 * it in the frame color; it holds no scan state.
 */
package com.raldero.ucha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在预览画面上的取景框: 框外半透明遮罩, 框的四边
 */
public final class ViewfinderView extends View {
	private static final int BORDER = 4;
	private final Paint paint = new Paint();
	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The side is five eighths of the shorter dimension: on 480x800 it is 300, placed at left
		// 90 and top 250.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four masks tile the outside without overlap: full-width bands above and below, and side
		// strips only between the frame's top and bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		// The border lies inside the frame and is BORDER pixels thick.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + BORDER, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + BORDER, frame.bottom, paint);
		canvas.drawRect(frame.right - BORDER, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - BORDER, frame.right, frame.bottom, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
