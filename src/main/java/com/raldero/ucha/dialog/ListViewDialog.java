/*
 * Builds a dialog from one inflated layout that holds a title, tip text, a list and two buttons.
 * Callers fill the list with initListView, set the tip and button texts, and may hide parts of the
 * layout. They then call setOnClickListener, which applies the texts, wraps the same content view
 * in a new AlertDialog and shows it. Every button or row tap goes to the listener and then
 * dismisses the dialog. The views are inflated once in the constructor, so any hiding stays in
 * effect for every later show.
 */
package com.raldero.ucha.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.listener.OnListViewDialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * listView相关的对话框 <br/>
 * 此方法不仅仅支持listview相关的对话框的显示，删除特定控件也实现了<br/>
 * 如无任何参数直接显示通用对话框框，隐藏按钮及横线，<br/>
 * 隐藏tips文字，加上其他如标题、按钮、文字等控件，直接可以生成一个普通的alertDialog<br/>
 * 总之，此控制类提供了多方面的设置，可以根据需求生成自己需要的对话框<br/>
 * <br/>
 * <br/>
 * <br/>
 * trips:此时不能设置自定义Item了，只能调用默认的item
 * 
 */
public class ListViewDialog {
	/** 上下文对象 */
	private Context context = null;
	/** LinearLayout对象 */
	private View buttonLayout = null;
	/** ContentView */
	private View contentView = null;
	/** linear view1 */
	private View lineTop = null;
	/** linear view2 */
	private View lineBottom = null;
	/** List View */
	private ListView listView = null;
	/** 左按钮 */
	private Button leftBtn = null;
	/** 右按钮 */
	private Button rightBtn = null;
	/** 提示文字 */
	private TextView tips = null;
	/** 左按钮内容 */
	private String leftBtnText = null;
	/** 右按钮内容 */
	private String rightBtnText = null;
	/** 提示文字 */
	private String tipsText = null;

	public ListViewDialog(Context context, String title) {
		this.context = context;

		// Inflated with no parent so it can be handed to a dialog; every view lookup below happens
		// once, here.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.list_view_dialog, null);
		tips = (TextView) contentView.findViewById(R.id.tips);
		leftBtn = (Button) contentView.findViewById(R.id.leftButton);
		rightBtn = (Button) contentView.findViewById(R.id.rightButton);
		listView = (ListView) contentView.findViewById(R.id.list_view_dialog);
		buttonLayout = contentView.findViewById(R.id.button_layout);
		lineTop = contentView.findViewById(R.id.line1);
		lineBottom = contentView.findViewById(R.id.line2);
		TextView titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(title);
	}

	/**
	 * 初始化ListView中的数据,只能调用默认的Item文件
	 * 
	 * @param items
	 */
	public void initListView(String[] items) {
		if (items == null) {
			throw new IllegalArgumentException(
					"initListView -- Items can not be null");
		} else {
			// Each string becomes a one-entry map under "key", which the adapter binds to
			// R.id.value; for example {"Copy","Delete"} gives two rows, and an empty array gives
			// an empty list.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String str : items) {
				Map<String, String> hm = new HashMap<String, String>();
				hm.put("key", str);
				list.add(hm);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, list,
					R.layout.list_view_dialog_list_view,
					new String[] { "key" }, new int[] { R.id.value });
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 显示对话框并设置左按钮、右按钮及列表项的点击监听事件
	 * 
	 * @param listener
	 */
	public void setOnClickListener(final OnListViewDialogClickListener listener) {
		
		// Texts are read from the fields at this moment, so the three text setters must be called
		// before this method; a text never set stays null.
		tips.setText(tipsText);
		leftBtn.setText(leftBtnText);
		rightBtn.setText(rightBtnText);
		// Each call builds and shows a new dialog around the same content view, taken out of the
		// dialog shown before.
		if (contentView.getParent() != null)
			((ViewGroup) contentView.getParent()).removeView(contentView);
		// The listeners below are replaced on every call, so a tap dismisses the dialog created by
		// the latest call.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(contentView);
		dialog.show();
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first, then the dialog closes regardless of what the listener
				// did.
				listener.onLeftButtonClick();
				dialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onRightButtonClick();
				dialog.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the zero-based row index, so it matches the index into the array
				// given to initListView.
				listener.onItemClick(position);
				dialog.dismiss();
			}
		});
	}
	/**
	 * 隐藏包裹住两个按钮的线性布局
	 */
	public void hideButtonLayout() {
		if (buttonLayout!=null&&lineTop!=null) {
			buttonLayout.setVisibility(View.GONE);
			lineTop.setVisibility(View.GONE);
			lineBottom.setVisibility(View.GONE);
			// With the buttons gone the list takes full width and its own height; the padding is
			// in pixels, 5 on the left and 4 on the right.
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.setPadding(5, 0, 4, 0);
		}
		

	}
	/**
	 * 隐藏提示
	 */
	public void hideTips(){
		
		// Nothing in this class makes the tips visible again, so once hidden they stay hidden for
		// this object's life.
		if (tips!=null) {
			tips.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左按钮的内容
	 * @param leftBtnText
	 */
	public void setLeftBtnText(String leftBtnText) {
		// Only stored here; the text appears at the next setOnClickListener call.
		this.leftBtnText = leftBtnText;
	}
	/**
	 * 设置右按钮的内容
	 * @param rightBtnText
	 */
	public void setRightBtnText(String rightBtnText) {
		this.rightBtnText = rightBtnText;
	}
	/**
	 * 设置提示文字的内容
	 * @param tipsText
	 */
	public void setTipsText(String tipsText) {
		this.tipsText = tipsText;
	}

}
