/*
 * Callbacks for a list dialog's two buttons and its item taps.
 */
package com.raldero.ucha.listener;

/**
 * ListViewDialog的按钮及列表项点击回调
 */
public interface OnListViewDialogClickListener {
	void onLeftButtonClick();

	void onRightButtonClick();

	void onItemClick(int position);
}
