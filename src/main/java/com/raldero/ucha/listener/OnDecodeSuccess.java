/*
 * Callback that receives the zxing Result of a successful decode.
 */
package com.raldero.ucha.listener;

import com.google.zxing.Result;

/**
 * 解码成功的回调
 */
public interface OnDecodeSuccess {
	void handleDecode(Result rawResult);
}
