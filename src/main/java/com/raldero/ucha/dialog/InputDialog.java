package com.raldero.ucha.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.listener.OnOkButtonClickListener;

/**
 * 自定义输入框对话框，<br/>
 * 可以代替原生的alertdialog<br/>
 * 首先调用setTips()设置提示框的提示文字，<br/>
 * 然后调用show()设置相应的按钮文字，按钮监听即可生成一个自定义的输入框
 * 
 */
public class InputDialog {
	/** 提示文字 */
	private String tips = null;
	/** 输入框提示文字 */
	private String hints = null;
	/** 左按钮的内容 */
	private String leftBtn = null;
	/** 右按钮的内容 */
	private String rightBtn = null;
	/** 输入框输入类型 */
	private int inputType = -1;
	/** Dialog对象 */
	private AlertDialog dialog = null;
	/** 输入框默认文字 */
	private String text = null;

	/**
	 * Must be an Activity, because show() casts it to one.
	 */
	private Context context = null;

	/**
	 * 实例化这个类
	 * 
	 * @param context
	 *            <b>只能乘活动窗口的上下文</b>
	 */
	public InputDialog(Context context) {
		// The dialog is built once here with this context. setContext later changes only the
		// context used for inflating and casting in show().
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
	}

	/**
	 * 显示自定义对话框样式
	 * 
	 * @param title
	 *            标题文字
	 * @param listener
	 *            确定按钮监听事件
	 */
	public void show(String title, final OnOkButtonClickListener listener) {
		LayoutInflater factory = LayoutInflater.from(context);
		// The Activity cast throws ClassCastException if a non-activity context was given.
		View view = factory.inflate(R.layout.input_dialog,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.input_dialog_layout));
		final EditText newName = (EditText) view.findViewById(R.id.barcode);
		// A preset text takes the place of the hint. The hint is used only when setText was never
		// called.
		if (text == null) {
			newName.setHint(hints);
		} else {
			newName.setText(text);
		}
		// If setInputType was never called, the field keeps its own input type.
		if (inputType != -1)
			newName.setInputType(inputType);
		TextView tips = (TextView) view.findViewById(R.id.tips);
		tips.setText(this.tips);
		Button switchBtn = (Button) view.findViewById(R.id.switch_btn);
		switchBtn.setText(leftBtn);
		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setText(rightBtn);
		dialog.setView(view);
		// Values are read from the fields at this point. Setters called after show() do not change
		// a dialog that is already open.
		dialog.show();

		// The left button only closes the dialog and never calls the listener.
		switchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK does not dismiss. The listener must call dismiss() to close the dialog.
				listener.doJob(newName.getText().toString());
			}
		});
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 设置提示框中的文字
	 * 
	 * @param tips
	 *            输入框文字
	 */
	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * 设置输入框中的提示信息
	 * 
	 * @param hints
	 *            输入框的提示文字
	 */
	public void setHints(String hints) {
		this.hints = hints;
	}

	/**
	 * 设置输入框左边按钮的文字
	 * 
	 * @param leftBtn
	 *            左边按钮文字
	 */
	public void setLeftBtn(String leftBtn) {
		this.leftBtn = leftBtn;
	}

	/**
	 * 设置输入框右边的文字
	 * 
	 * @param rightBtn
	 *            右边按钮的文字
	 */
	public void setRightBtn(String rightBtn) {
		this.rightBtn = rightBtn;
	}

	/**
	 * 设置输入框的样式
	 * 
	 * @param inputType
	 *            输入框的输入类型
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * 设置上下文环境，只能乘活动上下文环境
	 * 
	 * @param context
	 *            虽然只能乘活动上下文
	 *            ，我们还是把参数设为Context类型，这样不用强转，使用方便
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 输入框默认文字
	 * 
	 * @param text
	 *            输入框的文字
	 */
	public void setText(String text) {
		this.text = text;

	}
}
