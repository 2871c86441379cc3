/*
 * Shows a share screen with an optional picture from the path extra and editable text prefilled
 * with a default message. A counter shows how many of MAX_WORDS characters remain and updates on
 * every edit. Sending checks the text and passes it, with the picture when there is one, to the
 * system chooser titled with the type extra.
 */
package com.raldero.ucha.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.util.ToastUtil;

import java.io.File;

/**
 * 分享到新浪微博、QQ空间或人人网。各网络的登录服务不在本程序中, 发送时把文字(和图片)交给系统的分享。
 */
public class ShareActivity extends Activity {
	/**
	 * Counted in Java chars of the text, not in bytes.
	 */
	public static final int MAX_WORDS = 140;

	private EditText content = null;
	private TextView limit = null;
	private String type = null;
	private String path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);

		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("path");
		((TextView) findViewById(R.id.title)).setText("分享");
		((TextView) findViewById(R.id.detail)).setText(" - " + type);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView picture = (ImageView) findViewById(R.id.barcode);
		if (path != null) {
			picture.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			picture.setVisibility(View.GONE);
		}

		limit = (TextView) findViewById(R.id.share_text_limit);
		content = (EditText) findViewById(R.id.share_content);
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showLimit();
			}
		});
		// Set after the watcher is attached, so the counter is filled in from the first text.
		content.setText("我生成了一张二维码，快来扫一扫吧！");

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void showLimit() {
		// Goes negative once the text is too long: 150 characters show -10.
		limit.setText(String.valueOf(MAX_WORDS - content.getText().length()));
	}

	private void send() {
		String text = content.getText().toString();
		// Whitespace-only text is rejected, but the length limit checks the untrimmed text.
		if (text.trim().length() == 0) {
			ToastUtil.toastShort(this, "分享内容不能为空");
		} else if (text.length() > MAX_WORDS) {
			ToastUtil.toastShort(this, "分享内容不能超过" + MAX_WORDS + "字");
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (path != null) {
				// With a picture, the intent carries it as a file Uri stream under image/png;
				// otherwise it is plain text.
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			} else {
				intent.setType("text/plain");
			}
			startActivity(Intent.createChooser(intent, type));
		}
	}
}
