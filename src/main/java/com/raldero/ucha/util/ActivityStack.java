/*
 * Keeps one app-wide, static stack of activity classes for shared use.
 */
package com.raldero.ucha.util;

import java.util.Stack;

/**
 * 
 * Activity堆栈管理类
 *
 */
public class ActivityStack {
	public static Stack<Class<?>> activityStack=new Stack<Class<?>>();
}
