package com.raldero.ucha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raldero.ucha.listener.OnOkButtonClickListener;

/**
 * 简单的提示对话框，<br/>
 * 有消息提示及ok事件监听
 * 
 */
public class SimpleAlertDialog {
	/**
	 * 生成简单的确定取消二次确认对话框，可根据参数生成不同文字的对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param msg
	 *            显示的信息
	 * @param listener
	 *            确定按钮监听
	 */
	public static void alert(Context context, String msg,
			OnOkButtonClickListener listener) {
		// Two-button form: 确定 goes on the positive button and 取消 on the negative one.
		alert(context, msg, "确定", "取消", listener);
	}

	/**
	 * 生成简单的提示信息对话框，只有一个确定按钮
	 * 
	 * @param context
	 *            上下文对象
	 * @param msg
	 *            显示的信息
	 */
	public static void alert(Context context, String msg) {
		// No listener. The single button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage(msg).setNegativeButton("确定", null).create();
		dialog.show();
	}

	/**
	 * 带有简单的确定取消监听信息件二次确认对话框，可根据参数生成不同文字的对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param msg
	 *            文字信息
	 * @param leftBtnText
	 *            左按钮
	 * @param rightBtnText
	 *            右按钮
	 * @param listener
	 *            左按钮监听
	 */
	public static void alert(Context context, String msg, String leftBtnText,
			String rightBtnText, final OnOkButtonClickListener listener) {
		// leftBtnText labels the positive button and rightBtnText the negative one. Only the
		// positive button reaches the listener.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton(leftBtnText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Passes null because this dialog has no input field. The negative
								// button has no listener and only closes the dialog.
								listener.doJob(null);
							}
						}).setNegativeButton(rightBtnText, null).create();
		alertDialog.show();

	}
}
