/*
 * Drives the live barcode scanner screen. The preview surface opens the camera through
 * CameraManager and creates a CaptureActivityHandler, which calls handleDecode back with each
 * Result; handleDecode beeps, records QR codes in history and passes the text to BarcodeParser.
 * Still images from the gallery or the saved-picture list are decoded through PictureDecoder into
 * the same handleDecode. The camera and handler exist only between onResume and onPause, where
 * flash and zoom are also cleared. Moves to other screens go through startActivityWithClass, which
 * pushes this class onto ActivityStack for the way back.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.raldero.ucha.camera.CameraManager;
import com.raldero.ucha.decode.PictureDecoder;
import com.raldero.ucha.dialog.InputDialog;
import com.raldero.ucha.dialog.ListViewDialog;
import com.raldero.ucha.dialog.SimpleAlertDialog;
import com.raldero.ucha.history.HistoryManager;
import com.raldero.ucha.listener.ErrorHandler;
import com.raldero.ucha.listener.OnDecodeSuccess;
import com.raldero.ucha.listener.OnListViewDialogClickListener;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.result.ResultHandler;
import com.raldero.ucha.result.ResultHandlerFactory;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.DateUtil;
import com.raldero.ucha.util.FileUtil;
import com.raldero.ucha.util.GalleryUtil;
import com.raldero.ucha.util.PackageInfoUtil;
import com.raldero.ucha.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Static, so it survives this screen being finished and recreated. It stays true until this
	 * screen hands off to another one, so coming back here does not rerun the first-launch guide
	 * check, and it is set true again when the user confirms exit.
	 */
	private static boolean isLaunching = true;

	/**
	 * Null while paused or when the camera failed to open; it is built in initCamera and dropped
	 * in onPause.
	 */
	private CaptureActivityHandler handler;
	
	private ViewfinderView viewFinderView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the callback.
     */
    private boolean hasSurface;
    private HistoryManager historyManager;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean vibrate;
    private boolean playBeep;
    
    private ImageView openCamera;
    private ImageView openFlashLight;
    private ImageView openHomePage;
    private Button pictureDecode;
    private Button inputButton;
    private ImageView zoom;
    private ImageView usingHelp;
    
    public static final int TAKE_PHOTO = 0;
    public static final int OPEN_GALLERY = 1;
    
   
    /**
     * Mirrors the torch and changes only after CameraManager reports success, so the icon and the
     * next toggle match the hardware.
     */
    private boolean isFlashLightOpen = false;
    /**
     * Set when the photo button launched the camera app, so onResume knows to put the icon back.
     */
    private boolean usingCamera = false;
    
    /**
     * Read by ZoomListener and the volume keys; onPause clears it and stops the zoom.
     */
    public static boolean isZooming = false;
    
    private String barcodeString;
    
    private static final String KEY_HELP_VERSION_SHOWN = "showIndexView";
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    
    private MediaPlayer mediaPlayer;
    /** When the beep has finished playing, rewind to queue up another one. */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.capture);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraManager.init(getApplication());
		viewFinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		inputButton = (Button) findViewById(R.id.input);
		pictureDecode = (Button) findViewById(R.id.picture_decode);
		usingHelp = (ImageView) findViewById(R.id.help);
		openCamera = (ImageView) findViewById(R.id.open_camera);
		openFlashLight = (ImageView) findViewById(R.id.open_flash_light);
		openHomePage = (ImageView) findViewById(R.id.open_home_page);
		zoom = (ImageView) findViewById(R.id.zoom);
		
		openCamera.setOnClickListener(new OpenCameraListener());
		openFlashLight.setOnClickListener(new OpenFlashLightListener());
		openHomePage.setOnClickListener(new OpenHomePageListener());
		zoom.setOnClickListener(new ZoomListener());
		pictureDecode.setOnClickListener(new PictureDecodeListener());
		usingHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityWithClass(UsingHelp.class);
			}
		});
		hasSurface = false;
		showIndexViewOnFirstLaunch();
		historyManager = new HistoryManager(this);
	}
	
	/**
	 * With the showView extra, asks whether the guide should appear next time: the positive button
	 * stores the current version code and the negative one stores nothing. Otherwise, on a real
	 * launch, the guide opens when the version code is above the stored one, which defaults to 0.
	 * A fresh install at version 5 shows it; once 5 is stored it is skipped until version 6.
	 */
	private void showIndexViewOnFirstLaunch() {
		Intent i = getIntent();
		boolean showView = i.getBooleanExtra("showView", false);
		final int currentVersion = PackageInfoUtil.getVersionCode(this);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (showView) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("下次登陆是否需要显示引导页面？")
			.setPositiveButton("不显示", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putInt(KEY_HELP_VERSION_SHOWN, currentVersion).commit();
				}
			}).setNegativeButton("显示", null).create().show();
		}else {
			if (isLaunching) {
				final int lastVersion = prefs.getInt(KEY_HELP_VERSION_SHOWN, 0);
				if (currentVersion > lastVersion) {
					startActivityWithClass(IndexView.class);
				}
			}
		}
	}
	/**
	 * This screen finishes, so it leaves the back stack, and the pushed class lets the next screen
	 * rebuild it, as DisplayContents.goBack does by popping it.
	 */
	private void startActivityWithClass(Class<?> c){
		isLaunching = false;
		finish();
		ActivityStack.activityStack.push(CaptureActivity.class);
		Intent intent = new Intent(this, c);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void initSurfaceHolder() {
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
	}

	@Override
    protected void onResume() {
        super.onResume();
        initSurfaceHolder();
        decodeFormats = null;
        // decodeFormats and characterSet are read when initCamera builds the handler, whether that
        // happens during this call or later in surfaceCreated.
        characterSet = "ISO-8859-1";
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off, while
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // Has an effect only when initCamera has just built a handler because the surface already
        // existed.
        reset();
        if (usingCamera) {
        	usingCamera = false;
			openCamera.setImageResource(R.drawable.bar_photo_hover);
		}
        openFlashLight.setImageResource(R.drawable.bar_light_hover);
        zoom.setImageResource(R.drawable.btn_zoom_hover);
    }

	private void reset() {
		if (handler!=null) {
		    handler.sendEmptyMessage(R.id.restart_preview);
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the driver closes, and clearing it lets the next
        // initCamera build a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (isZooming) {
        	isZooming = false;
			CameraManager.get().stopZoom();
		}
        // Zoom and torch are cleared here so onResume can show the default icons without tracking
        // them across the pause.
        closeFlashLight();
        CameraManager.get().closeDriver();
    }

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	private void closeFlashLight() {
		if (isFlashLightOpen) {
			isFlashLightOpen = false;
			CameraManager.get().setFlashLightOn(false);
		}
	}
	
	/**
	 * If the driver fails to open, a toast says so and no handler is created, so no preview decoding
	 * runs. Only one handler is created while it is non-null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		 try {
		       CameraManager.get().openDriver(surfaceHolder);
		    } catch (IOException ioe) {
		    	showToast("相机打开失败");
		      return;
		    } catch (RuntimeException e) {
		    	showToast("相机打开失败");
		      return;
		    }
		    if (handler == null) {
		      handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		    }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the driver twice if the callback fires while a surface is already
		// recorded.
		if (!hasSurface) {
	      hasSurface = true;
	      initCamera(holder);
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	/**
	 * Both the live preview and the still-image decoders end here. Only QR_CODE results go into
	 * history, every result's trimmed text goes to BarcodeParser, and on a parse error the preview
	 * restarts so scanning goes on.
	 */
	public void handleDecode(Result rawResult) {
		playBeepSoundAndVibrate();
		
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		barcodeString = resultHandler.getDisplayContents();
		String type = resultHandler.getType().toString();
		String format = rawResult.getBarcodeFormat().toString(); 
		if (format.equals("QR_CODE")) {
			historyManager.addHistoryItem(rawResult, type, R.drawable.barcode_icon_64_64);
		}
		BarcodeParser parser = new BarcodeParser(CaptureActivity.this, CaptureActivity.class);
		parser.parseBarcode(format, type, barcodeString.trim(), new ErrorHandler() {
			@Override
			public void handle(String errorMsg) {
				showToast(errorMsg);
				reset();
			}
		});
	}
	
	/**
	 * The player is built once and reused, and released when the screen is destroyed; beepListener
	 * rewinds it after each play. If the data source fails, the player is released and stays null,
	 * and only vibration remains. BEEP_VOLUME 0.10 is a tenth of the music stream's current volume.
	 */
	private void initBeepSound() {
        // A player built while the ringer was normal is kept even after the mode changes, and it
        // is simply not started then.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer(); 
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
	
	private void playBeepSoundAndVibrate() {
        // playBeep is checked again because the player can outlive a switch to silent mode.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
	
	public ViewfinderView getViewfinderView() {
		return viewFinderView;
	}

	/**
	 * Returns null while paused or after the camera failed to open, so callers must check.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewFinderView.drawViewfinder();
	}
	
	private class OpenCameraListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showToast("照相机已开启");
			usingCamera = true;
			openCamera.setImageResource(R.drawable.bar_photo_active);
			// The output folder is created first so the path handed to the camera app exists; the
			// file name is the capture time to the second plus .png.
			File file = new File(FileUtil.BASE_PHOTO_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);	
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file , DateUtil.formatDatetime(new Date(), "yyyyMMddHHmmss") + ".png")));
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, while super still receives every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// A taken photo is only saved and announced here; it is not decoded.
				GalleryUtil.sendRefreshGallery(CaptureActivity.this);
				PictureManager.updateType += 4;
				ToastUtil.toastLong(this, "图片保存在" + FileUtil.BASE_PHOTO_PATH + "目录下");
				break;
			case OPEN_GALLERY:
				if (!dealWithGallery(data)) {
					showToast("图片内容错误");
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the bitmap from the "data" extra and returns what PictureDecoder.decode reports; a
	 * null intent returns false. The bitmap is recycled in both branches as soon as decode
	 * returns, so the decoder and its callback must be done with it by then.
	 */
	private boolean dealWithGallery(Intent data) {
		if (data == null) {
			return false;
		}
		Bundle extras = data.getExtras();
		Bitmap bm = (Bitmap) extras.getParcelable("data");
		if (PictureDecoder.decode(bm, new OnDecodeSuccess() {
			@Override
			public void handleDecode(Result rawResult) {
				CaptureActivity.this.handleDecode(rawResult);
			}
		})) {
			bm.recycle();
			return true;
		}else {
			bm.recycle();
			return false;
		}
	}
	
	private class OpenHomePageListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivityWithClass(HomePageActivity.class);
		}
	}
	
	private class OpenFlashLightListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When turning on fails, a toast says the torch may be unsupported; when turning off
			// fails, the state and icon stay as they are without a message.
			if (!isFlashLightOpen) {
				if (CameraManager.get().setFlashLightOn(true)) {
					showToast("闪光灯已开启");
					openFlashLight.setImageResource(R.drawable.bar_light_active);
					isFlashLightOpen = true;
				}else {
					showToast("对不起，您的手机可能不支持闪光灯");
				}
			}else  if (CameraManager.get().setFlashLightOn(false)) {
				showToast("闪光灯已关闭");
				openFlashLight.setImageResource(R.drawable.bar_light_hover);
				isFlashLightOpen = false;
			}
		}
	}
	
	private class ZoomListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// isZooming flips only after the branch, so each branch sees the old state. Closing
			// also asks for an auto focus through the handler, tagged R.id.auto_focus.
			if (!isZooming) {
				showToast("放大镜已打开,按音量键进行控制");
				CameraManager.get().startZoom();
				zoom.setImageResource(R.drawable.btn_zoom_active);
			} else {
				showToast("放大镜已关闭");
				CameraManager.get().stopZoom();
				CameraManager.get().requestAutoFocus(handler, R.id.auto_focus);
				zoom.setImageResource(R.drawable.btn_zoom_hover);
			}
			isZooming = !isZooming;
		}
		
	}
	
	private class PictureDecodeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If saved pictures exist under BASE_PATH, a list is offered. Picking an item decodes
			// that file, and the left button falls back to the gallery. A missing or empty
			// directory, or one that can't be listed, goes straight to the gallery.
			File f = new File(FileUtil.BASE_PATH);
			boolean exist = false;
			if (f.exists()) {
				final String[] files = f.list();
				if (files != null && files.length != 0) {
					exist = true;
					ListViewDialog dialog = new ListViewDialog(CaptureActivity.this, "提示");
					dialog.setTipsText("系统检测到您的图片二维码有:");
					dialog.setLeftBtnText("图库");
					dialog.setRightBtnText("扫码");
					dialog.initListView(files);
					dialog.setOnClickListener(new OnListViewDialogClickListener(){
						@Override
						public void onRightButtonClick() {
							
						}
						@Override
						public void onLeftButtonClick() {
							GalleryUtil.openSystemGallery(CaptureActivity.this);
						}
						
						@Override
						public void onItemClick(int position) {
							// The name from the list is joined to BASE_PATH to rebuild the full
							// path; a false return from PictureDecoder shows the error toast.
							String s = FileUtil.BASE_PATH + '/'+ files[position];
							Bitmap bm = BitmapFactory.decodeFile(s);
							if (!PictureDecoder.decode(bm, new OnDecodeSuccess() {
								@Override
								public void handleDecode(Result rawResult) {
									CaptureActivity.this.handleDecode(rawResult);
								}
							})) {
								showToast("图片内容错误");
							}
						}
					});
				}
			}   
			if (!exist) {
				GalleryUtil.openSystemGallery(CaptureActivity.this);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and leaves only after confirmation. Confirming clears
		// ActivityStack and sets isLaunching, so the next launch runs the guide check again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SimpleAlertDialog.alert(this, "确定要退出通拍吗？", new OnOkButtonClickListener() {
				@Override
				public void doJob(String result) {
					if (ActivityStack.activityStack != null && !ActivityStack.activityStack.empty()) {
						ActivityStack.activityStack.clear();
					}
					CaptureActivity.this.finish();
					isLaunching = true;
				}
			});
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys are consumed only while zooming; otherwise they fall through to super
			// and change the volume as usual. A false return from zoomIn or zoomOut means the
			// limit was reached.
			if (isZooming) {
				if (!CameraManager.get().zoomIn()) {
					showToast("放大镜达到最大");
				}
				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (isZooming) {
				if (!CameraManager.get().zoomOut()) {
					showToast("放大镜达到最小");
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unused")
	private class MyInputListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputDialog dialog = new InputDialog(CaptureActivity.this);
			dialog.setTips("请输入二维码：");
			dialog.setHints("请在此处输入二维码");
			dialog.setLeftBtn("切换");
			dialog.setRightBtn("确定");
			dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
			dialog.show("提示", new OnOkButtonClickListener() {
				@Override
				public void doJob(String result) {
					reset();
				}
			});
		}
	}
	
	private void showToast(String text) {
		ToastUtil.toastShort(this, text);
	}
	
}
