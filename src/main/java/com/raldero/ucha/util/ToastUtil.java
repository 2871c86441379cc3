/*
 * Shows a toast for the given context, using either Android's short duration or its long one.
 */
package com.raldero.ucha.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
