/*
 * Wraps a parsed scan result and exposes only its type and the text to display, both read from the
 * result on each call.
 */
package com.raldero.ucha.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * 一次扫描结果的解析: 类型和显示的内容
 */
public class ResultHandler {
	private ParsedResult result = null;

	public ResultHandler(ParsedResult result) {
		this.result = result;
	}

	public ParsedResultType getType() {
		return result.getType();
	}

	public String getDisplayContents() {
		return result.getDisplayResult();
	}
}
