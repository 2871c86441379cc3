/*
 * Hides the soft keyboard using the focused view's window token; when no view has focus, nothing
 * happens. Both methods do the same thing.
 */
package com.raldero.ucha.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 */
public class HideSoftInputUtil {
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		hideSoftInput(activity);
	}
}
