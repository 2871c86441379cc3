/*
 * Callbacks for an update check: the server's version, or failure details.
 */
package com.raldero.ucha.listener;

/**
 * 检查更新的回调
 */
public interface UpdateCallback {
	void onSuccess(int versionCode, String versionName);

	void onFail(int status, String result);
}
