/*
 * Lists saved QR images and camera photos in two ListViews inside a ViewFlipper, switched by a
 * radio group. Both lists are rebuilt from FileUtil on every onResume and after each rename or
 * delete, so they show the files as they are at that moment. A tap shows the full image in a
 * popup. A long press opens a rename/delete menu whose actions end by reloading the lists. Back
 * returns to the class popped from ActivityStack.activityStack.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldero.ucha.dialog.InputDialog;
import com.raldero.ucha.dialog.ListViewDialog;
import com.raldero.ucha.dialog.SimpleAlertDialog;
import com.raldero.ucha.listener.OnListViewDialogClickListener;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.DateUtil;
import com.raldero.ucha.util.FileUtil;
import com.raldero.ucha.util.PopupWindowUtil;
import com.raldero.ucha.util.ThumbnailUtil;
import com.raldero.ucha.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片管理: 二维码图片和相机图片两个标签, 点击看大图, 长按重命名或删除
 */
public class PictureManager extends Activity {
	/** 保存了二维码图片(+3)或拍了照片(+4)后增加, 打开本界面时列表重新加载并清零 */
	public static int updateType = 0;

	private ViewFlipper pager = null;
	private ListView barcodeListView = null;
	private ListView cameraListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_manager);
		((TextView) findViewById(R.id.title)).setText("图片管理");
		findViewById(R.id.detail).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		pager = (ViewFlipper) findViewById(R.id.pager);
		barcodeListView = (ListView) findViewById(R.id.barcode_listview);
		cameraListView = (ListView) findViewById(R.id.camera_listview);
		((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any radio other than camera_radio shows page 0, the barcode list, so the page
				// order has to match the layout's child order.
				pager.setDisplayedChild(checkedId == R.id.camera_radio ? 1 : 0);
			}
		});
		initListView(barcodeListView);
		initListView(cameraListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadLists();
		// Reset after reloading, so the counts added while this screen was away are consumed by
		// this load.
		updateType = 0;
	}

	private void loadLists() {
		// New adapters replace the old ones, so the lists reflect whatever FileUtil returns now.
		barcodeListView.setAdapter(new PictureAdapter(FileUtil.getBarcode()));
		cameraListView.setAdapter(new PictureAdapter(FileUtil.getAlbum()));
	}

	private void initListView(final ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = (File) parent.getItemAtPosition(position);
				// Decodes the whole file on each tap and shows it in a popup anchored to this
				// list.
				new PopupWindowUtil(PictureManager.this).showAtLocation(listView, BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showOperationDialog((File) parent.getItemAtPosition(position));
				// Returning true consumes the long press, so the item click does not also open the
				// picture.
				return true;
			}
		});
	}

	private void showOperationDialog(final File file) {
		ListViewDialog dialog = new ListViewDialog(this, "提示");
		dialog.hideTips();
		dialog.hideButtonLayout();
		dialog.initListView(new String[] { "重命名", "删除", "取消" });
		dialog.setOnClickListener(new OnListViewDialogClickListener() {
			@Override
			public void onRightButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
			}

			@Override
			public void onItemClick(int position) {
				// Positions follow the array above: 0 is rename and 1 is delete; 2, cancel, runs
				// nothing here.
				if (position == 0) {
					showRenameDialog(file);
				} else if (position == 1) {
					SimpleAlertDialog.alert(PictureManager.this, "确定要删除该图片吗？", new OnOkButtonClickListener() {
						@Override
						public void doJob(String result) {
							// Runs only after the user confirms; the list is then reloaded from
							// disk.
							FileUtil.deleteFile(file);
							loadLists();
						}
					});
				}
			}
		});
	}

	private void showRenameDialog(final File file) {
		final InputDialog dialog = new InputDialog(this);
		dialog.setTips("请输入新名称：");
		dialog.setText(FileUtil.getSimpleName(file));
		dialog.setLeftBtn("取消");
		dialog.setRightBtn("确定");
		dialog.show("提示", new OnOkButtonClickListener() {
			@Override
			public void doJob(String result) {
				// An empty name leaves the dialog open with a toast, since dismiss is called only
				// on the other branch.
				if (TextUtils.isEmpty(result)) {
					ToastUtil.toastShort(PictureManager.this, "请输入图片的新名称");
				} else {
					dialog.dismiss();
					FileUtil.renameFile(file, result);
					loadLists();
				}
			}
		});
	}

	private void goBack() {
		if (isFinishing())
			return;
		finish();
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Back goes to the previous screen, and the event is still passed on to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	private class PictureAdapter extends BaseAdapter {
		private ArrayList<File> files = null;

		PictureAdapter(ArrayList<File> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so each row shown builds
			// its thumbnail again.
			View view = LayoutInflater.from(PictureManager.this).inflate(R.layout.picture_manager_listview, null);
			// Size is shown in KB to one decimal, so a 2560-byte file shows as 2.5KB; the
			// thumbnail is built at 64x64.
			File file = files.get(position);
			((ImageView) view.findViewById(R.id.thumbnail)).setImageBitmap(ThumbnailUtil.createThumbnail(file, 64, 64));
			((TextView) view.findViewById(R.id.name)).setText(FileUtil.getSimpleName(file));
			((TextView) view.findViewById(R.id.size)).setText(String.format("%.1fKB", file.length() / 1024f));
			((TextView) view.findViewById(R.id.time)).setText(DateUtil.formatDatetime(file.lastModified()));
			return view;
		}
	}
}
