/*
 * Checks for a newer app version. doUpdate can show a progress dialog, then starts a thread that
 * fetches the version response and posts its parsing to the main thread through the Handler, so
 * the callback and the dialog dismissal run on the UI thread. The dialog field is shared between
 * doUpdate and that posted task.
 */
package com.raldero.ucha.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.raldero.ucha.dialog.SimpleAlertDialog;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.listener.UpdateCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测当前app是否有更新
 *
 */
public class CheckForUpdates {
	/**
	 * Passed to onFail in place of a version code when no version could be read.
	 */
	public static final int ERROR = -1;
	private Activity activity = null;
	private ProgressDialog dialog = null;
	private Handler handler = null;
	private int mVersionCode = 0;
	
	public CheckForUpdates(Activity activity) {
		this.activity = activity;
		// The installed version code is read once here, and every later check compares against it.
		this.handler = new Handler(activity.getMainLooper());
		this.mVersionCode = PackageInfoUtil.getVersionCode(activity);
	}
	
	public void doUpdate(boolean showProgressDialog, UpdateCallback callback){
		// Loads the url properties before the request starts. Repeated calls keep the first load.
		PropertyUtil.init(activity);
		//后台启动线程执行请求
		if(showProgressDialog){
			//显示对话框
			dialog = ProgressDialog.show(activity, null, "正在检测更新...");	
		}
		new HttpThread(callback).start();
	}
	
	
	/**
	 * 显示检测到新版本
	 * @param versionCode
	 * @param versionName
	 */
	public void showUpdateDialog(final int versionCode, final String versionName){
		SimpleAlertDialog.alert(activity, "系统检测到新版本\n版本号：" + versionCode + "\n版本名：" + versionName + "\n是否需要更新？", "更新", "暂不更新", new OnOkButtonClickListener(){
			@Override
			public void doJob(String inputContent) {
				UrlUtil.openLink(activity, "https://apps.example/downloads/tongpai.apk", null);
			}
		});
	}
	
	/**
	 * 显示未检测到新版本
	 */
	public void showNoUpdateDialog(){
		SimpleAlertDialog.alert(activity, "当前已是最新版本，无需更新");
	}
	
	public void showErrorDialog(String text){
		SimpleAlertDialog.alert(activity, text);
	}
	
	
	private class HttpThread extends Thread{
		private UpdateCallback callback = null;
		
		public HttpThread(UpdateCallback callback){
			this.callback = callback;
		}
		
		public void run(){
			final String result = HttpUtil.getResponseString();
			handler.post(new Runnable(){
				@Override
				public void run() {
					if(result != null){
						try {
							JSONObject jsonObject = new JSONObject(result);
							final String versionName = jsonObject.getString("versionName");
							final int versionCode = Integer.parseInt(jsonObject.getString("versionCode"));
							// Example: with installed code 5, a "versionCode" of "6" calls
							// onSuccess(6, name), and "5" calls onFail(5, name).
							if(versionCode > mVersionCode){
								callback.onSuccess(versionCode, versionName);
							}else{
								callback.onFail(versionCode, versionName);
							}
							
						} catch (JSONException e) {
							callback.onFail(ERROR, "Invalid result string.");
						}
					}else{
						callback.onFail(ERROR, "网络出现异常");
					}
					
					// The dialog is dismissed after the callback and cleared, so a later check
					// that shows no dialog has nothing stale to dismiss.
					if(dialog != null){
						dialog.dismiss();
						dialog = null;
					}
					
				}
			});
		}
	}
}
