/*
 * Wraps one android.hardware.Camera as a process-wide singleton created by init and fetched by
 * get. The previewing flag makes start and stop idempotent. Frame and focus requests are ignored
 * unless the camera is open and previewing. Frames and focus results come back as Handler
 * messages, so callers choose the thread that handles them.
 */
package com.raldero.ucha.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 管理摄像头: 打开、预览、取帧、对焦、闪光灯和放大镜。摄像头关闭时每个方法都可以调用。
 */
public final class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
	/**
	 * Null until init runs, and get returns it as is, so init must come first.
	 */
	private static CameraManager cameraManager = null;

	private Camera camera = null;
	private boolean previewing = false;
	private int zoom = 0;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null on a device without a back camera. Zoom starts at 0 for
			// each newly opened camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			zoom = 0;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback keeps a frame requested before the stop from being
			// delivered afterwards.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 下一帧预览图像以 what 消息交给 handler: arg1 宽, arg2 高, obj 图像数据
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One-shot: only the next frame is delivered, so the caller must ask again for each
			// frame it wants.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 对焦完成一段时间后以 what 消息通知 handler(可为 null)
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (handler != null) {
						// The message is held back by AUTO_FOCUS_INTERVAL_MS, so a handler that
						// re-requests focus on receipt refocuses every 1.5 seconds; obj is the
						// success flag.
						handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
					}
				}
			});
		}
	}

	/**
	 * 开关闪光灯, 摄像头没有常亮模式或未打开时返回 false
	 */
	public boolean setFlashLightOn(boolean on) {
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return false;
		}
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		return true;
	}

	public void startZoom() {
		setZoom(0);
	}

	public void stopZoom() {
		setZoom(0);
	}

	/** 放大一级, 已到最大或不支持时返回 false */
	public boolean zoomIn() {
		return setZoom(zoom + 1);
	}

	/** 缩小一级, 已无放大时返回 false */
	public boolean zoomOut() {
		return setZoom(zoom - 1);
	}

	private boolean setZoom(int value) {
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		// zoom changes only on success, so zoomOut at 0 tries -1, returns false and leaves zoom at
		// 0.
		if (!parameters.isZoomSupported() || value < 0 || value > parameters.getMaxZoom()) {
			return false;
		}
		parameters.setZoom(value);
		camera.setParameters(parameters);
		zoom = value;
		return true;
	}
}
