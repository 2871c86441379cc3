/*
 * Runs the scan loop. The constructor starts a decode thread and the camera preview, and each
 * preview frame goes to that thread's handler as R.id.decode. The thread answers with
 * R.id.decode_succeeded or R.id.decode_failed. Failure asks the camera for the next frame; success
 * pauses the loop and hands the Result to the activity until R.id.restart_preview arrives.
 * Auto-focus re-arms itself only while the state is PREVIEW.
 */
package com.raldero.ucha;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raldero.ucha.camera.CameraManager;
import com.raldero.ucha.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫描界面的消息处理: 启动解码线程和预览, 逐帧请求解码, 解码成功交给 CaptureActivity
 */
public final class CaptureActivityHandler extends Handler {
	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	/**
	 * Changed only on this handler's thread. SUCCESS means the loop is paused, PREVIEW means a
	 * frame or focus request is outstanding, and DONE means shutdown has begun.
	 */
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		// Set to SUCCESS first because restartPreviewAndDecode acts only in that state; otherwise
		// the first frame would never be requested.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 预览时一直对焦
			if (state == State.PREVIEW) {
				// Each focus completion posts R.id.auto_focus again after the camera's delay, so
				// this check is what ends the focus cycle once a code is found or shutdown begins.
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			// Pauses the loop: no new frame is requested here, and pending auto-focus messages
			// stop re-arming.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj);
			break;
		case R.id.decode_failed:
			// 这一帧没有二维码, 请求下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// Ends the decode thread's Looper; the join then waits for it, so no decode is running
		// when this method returns.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		// Drops results the decode thread posted before it quit, so the activity gets no callback
		// after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The guard keeps a second restart from issuing duplicate frame and focus requests while
		// already in PREVIEW.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

	/**
	 * 解码线程: 收到 R.id.decode 时解码一帧, 结果发回 CaptureActivityHandler
	 */
	private final class DecodeThread extends Thread {
		private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		/**
		 * Opened once run() has created the handler. getHandler waits on it because the
		 * constructor asks for the handler right after start(), possibly before the thread has
		 * run.
		 */
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();
		private Handler handler;

		DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
			// Null or empty formats fall back to QR plus the common 1D product and industrial
			// formats.
			if (decodeFormats == null || decodeFormats.isEmpty()) {
				decodeFormats = new Vector<BarcodeFormat>();
				decodeFormats.add(BarcodeFormat.QR_CODE);
				decodeFormats.add(BarcodeFormat.UPC_A);
				decodeFormats.add(BarcodeFormat.UPC_E);
				decodeFormats.add(BarcodeFormat.EAN_13);
				decodeFormats.add(BarcodeFormat.EAN_8);
				decodeFormats.add(BarcodeFormat.CODE_39);
				decodeFormats.add(BarcodeFormat.CODE_128);
				decodeFormats.add(BarcodeFormat.ITF);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			multiFormatReader.setHints(hints);
		}

		Handler getHandler() {
			try {
				handlerInitLatch.await();
			} catch (InterruptedException e) {
			}
			return handler;
		}

		@Override
		public void run() {
			// The handler must be created on this thread after Looper.prepare, so decode messages
			// run here and not on the caller's thread.
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == R.id.decode) {
						decode((byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == R.id.quit) {
						Looper.myLooper().quit();
					}
				}
			};
			handlerInitLatch.countDown();
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(
						new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, width, height))));
			} catch (ReaderException re) {
				// 没有找到二维码
			} finally {
				// Clears reader state after every frame, whether a code was found or not, so the
				// next frame starts fresh.
				multiFormatReader.reset();
			}
			if (rawResult != null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
