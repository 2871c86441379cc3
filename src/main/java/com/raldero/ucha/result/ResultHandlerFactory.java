/*
 * Builds a ResultHandler from a raw decode. CardResultParser gets the first try, and the generic
 * ResultParser runs only when that returns null.
 */
package com.raldero.ucha.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.CardResultParser;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
	/**
	 * 名片先由 CardResultParser 解析, zxing 会把 "CARD:" 当作网址
	 */
	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
		ParsedResult result = CardResultParser.parse(rawResult);
		if (result == null) {
			result = ResultParser.parseResult(rawResult);
		}
		return new ResultHandler(result);
	}
}
