/*
 * Defines one fixed RGB color, packed once from the three channel constants.
 */
package com.raldero.ucha.util;

import android.graphics.Color;

public class ColorUtil {
	public static final int R = 80;
	public static final int G = 160;
	public static final int B = 205;
	
	public static final int TONGPAI_COLOR = Color.rgb(R, G, B);
}
