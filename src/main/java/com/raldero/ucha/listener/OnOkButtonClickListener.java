/*
 * Callback run when a dialog's confirm button is pressed.
 */
package com.raldero.ucha.listener;

/**
 * 对话框确定按钮的回调, result为输入框的内容(无输入框时为null)
 */
public interface OnOkButtonClickListener {
	void doJob(String result);
}
