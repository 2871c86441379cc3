/*
 * Caps an EditText at max characters: after each edit, a longer text is cut to its first max
 * characters, the cursor moves to the end, and a short toast states the limit.
 */
package com.raldero.ucha.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的字数, 超出max的部分被截掉并提示
 */
public class TextWatcherUtil implements TextWatcher {
	private Context context = null;
	private int max = 0;
	private EditText editText = null;

	public TextWatcherUtil(Context context, int max, EditText editText) {
		this.context = context;
		this.max = max;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > max) {
			// setText calls this watcher again, but the text then has exactly max characters, so
			// the check stops the repeat.
			editText.setText(s.subSequence(0, max));
			editText.setSelection(max);
			ToastUtil.toastShort(context, "最多只能输入" + max + "个字");
		}
	}
}
