/*
 * Loads every history row through HistoryManager and splits the rows into groups by day or by type
 * for an expandable list of check boxes. The delete button reads the static selected list, turns
 * each entry back into that row's timestamp, deletes the rows and rebuilds the list. The options
 * menu item clears the whole table after confirmation. The grouping buttons empty the selection
 * before regrouping, because its index pairs only fit the layout they were made in.
 */
package com.raldero.ucha.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.adapter.DeleteRecordListAdapter;
import com.raldero.ucha.dialog.SimpleAlertDialog;
import com.raldero.ucha.listener.OnOkButtonClickListener;
import com.raldero.ucha.util.ActivityStack;
import com.raldero.ucha.util.ColorUtil;
import com.raldero.ucha.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Screen for picking history rows and deleting them, grouped either by day or by type. Selection,
 * grouping and expanded state are static; only the grouping outlives one instance of the screen,
 * as initListView resets the others.
 */
public class DeleteRecord extends Activity{
	/**
	 * The delete handler reads each entry as a group index and a child index separated by a space,
	 * both indices into the current data. initListView and a change of grouping reset it to empty.
	 */
	public static LinkedList<String> selected = null;
	/**
	 * Group indices, stored as strings, that are expanded whenever a grouping is shown; each
	 * grouping keeps its own set.
	 */
	public static Set<String> expandedTimeGroup = new HashSet<String>();
	public static Set<String> expandedTypeGroup = new HashSet<String>();
	/**
	 * The grouping that initListView rebuilds; being static, it is kept when the screen is opened
	 * again.
	 */
	private static int historyType = HistoryRecord.TIME;
	/**
	 * Set once the default all-expanded state has been applied, so an empty set after that point
	 * is left empty rather than refilled.
	 */
	public static boolean hasTimeGroupExpanded = false;
	public static boolean hasTypeGroupExpanded = false;
	private HistoryManager historyManager;
	
	private ImageView delete = null;
	private Button timeClassify = null;
	private Button typeClassify = null;
	private ExpandableListView listView = null;
	private ArrayList<String> groupData = null;
	/**
	 * Children of each group, in the same order as groupData; data.get(g).get(c) is the row behind
	 * a selection entry "g c".
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> data = null;
	/**
	 * All rows, newest timestamp first, because buildHistoryItems orders by timestamp descending.
	 */
	private ArrayList<HashMap<String, Object>> historyData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_record);
		historyManager = new HistoryManager(this);
		
		timeClassify = (Button) findViewById(R.id.time_classify);
		typeClassify = (Button) findViewById(R.id.type_classify);
		
		listView = (ExpandableListView) findViewById(R.id.history_record_list_view);
		listView.setGroupIndicator(null);
		// Must run after the two grouping buttons and the list view are found, since both grouping
		// methods change their colours and adapter.
		initListView();
		
		((TextView)findViewById(R.id.title)).setText("历史记录");
		((TextView)findViewById(R.id.detail)).setText(" - 删除");
		delete = (ImageView)findViewById(R.id.back);
		delete.setImageResource(R.drawable.btn_delete);
		delete.setOnClickListener(listener);
		
		timeClassify.setOnClickListener(listener);
		typeClassify.setOnClickListener(listener);
		
		listView.setOnChildClickListener(onChildClickListener);
		
	}
	
	private void initListView() {
		selected = new LinkedList<String>();
		// The groups are rebuilt, so indices kept from before may no longer exist; every group
		// starts expanded again, as in HistoryRecord.
		hasTimeGroupExpanded = false;
		hasTypeGroupExpanded = false;
		expandedTimeGroup.clear();
		expandedTypeGroup.clear();
		historyData = historyManager.buildHistoryItems(-1, null);

		switch(historyType){
		case HistoryRecord.TIME: initTimeListView(); break;
		case HistoryRecord.TYPE: initTypeListView(); break;
		}
	}

	private void initTypeListView() {
		historyType = HistoryRecord.TYPE;
		typeClassify.setTextColor(Color.WHITE);
		timeClassify.setTextColor(Color.BLACK);
		typeClassify.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
		timeClassify.setBackgroundColor(Color.WHITE);
		groupData = new ArrayList<String>();

		ArrayList<HashMap<String, Object>> textList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> cardList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> emailList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> telphoneList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> messageList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> urlList = new ArrayList<HashMap<String,Object>>();

		// Rows are sorted by their stored type string: URL and URI share one bucket, CARD,
		// EMAIL_ADDRESS, TEL and SMS each get their own, and any other value falls into the text
		// bucket.
		for(int i = 0;i < historyData.size();i++){
			HashMap<String, Object> hm = historyData.get(i);
			String type = (String)hm.get("type");
			if(type.equals("URL") || type.equals("URI")){
				urlList.add(hm);
			}else{
				if(type.equals("CARD")){
					cardList.add(hm);
				}else if(type.equals("EMAIL_ADDRESS")){
					emailList.add(hm);
				}else if(type.equals("TEL")){
					telphoneList.add(hm);
				}else if(type.equals("SMS")){
					messageList.add(hm);
				}else{
					textList.add(hm);
				}
			}
		}

		// Only non-empty buckets become groups, so group indices shift. For example, with only
		// text and SMS rows, text is group 0 and SMS is group 1.
		data = new ArrayList<ArrayList<HashMap<String,Object>>>();
		if(urlList.size() != 0){
			groupData.add("网址");
			data.add(urlList);
		}
		if(textList.size() != 0){
			groupData.add("文本信息");	
			data.add(textList);
		}
		if(cardList.size() != 0){
			groupData.add("名片");	
			data.add(cardList);
		}
		if(emailList.size() != 0){
			groupData.add("电子邮件");	
			data.add(emailList);
		}
		if(telphoneList.size() != 0){
			groupData.add("电话");	
			data.add(telphoneList);
		}
		if(messageList.size() != 0){
			groupData.add("短信");	
			data.add(messageList);
		}

		listView.setAdapter(new DeleteRecordListAdapter(this,data, groupData,HistoryRecord.TYPE));
		// On the first build every index from 0 to n-1 is added, so all groups start expanded;
		// after that the set is replayed as it is.
		if(expandedTypeGroup.isEmpty() && !hasTypeGroupExpanded){
			hasTypeGroupExpanded = true;
			for(int i = 0;i < groupData.size();i++){
				expandedTypeGroup.add(i + "");
			}
		}
		for(String s : expandedTypeGroup){
			listView.expandGroup(Integer.parseInt(s));
		}
	}

	private void initTimeListView() {
		historyType = HistoryRecord.TIME;
		timeClassify.setTextColor(Color.WHITE);
		typeClassify.setTextColor(Color.BLACK);
		timeClassify.setBackgroundColor(ColorUtil.TONGPAI_COLOR);
		typeClassify.setBackgroundColor(Color.WHITE);
		groupData = new ArrayList<String>();
		data = new ArrayList<ArrayList<HashMap<String,Object>>>();

		ArrayList<String> timeSet = new ArrayList<String>();
		for(int i = 0;i < historyData.size();i++){
			// With the "yyyy-MM-dd HH:mm:ss" format that HistoryManager stores, the part before
			// the space is the date. Each distinct date becomes one group in first-seen order,
			// which is newest first.
			String time = ((String) historyData.get(i).get("time")).split(" ")[0];
			if(!timeSet.contains(time)){
				timeSet.add(time);
			}
		}

		for(String s : timeSet){
			groupData.add(s);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			for(int i = 0;i < historyData.size();i++){
				HashMap<String, Object> hm = historyData.get(i);
				String time = (String) hm.get("time");
				// A row's full timestamp starts with its own date string, so each row lands in the
				// group for its day.
				if(time.startsWith(s)){
					list.add(hm);
				}
			}
			data.add(list);
		}

		listView.setAdapter(new DeleteRecordListAdapter(this,data, groupData,HistoryRecord.TIME));
		if(expandedTimeGroup.isEmpty() && !hasTimeGroupExpanded){
			hasTimeGroupExpanded = true;
			for(int i = 0;i < groupData.size();i++){
				expandedTimeGroup.add(i + "");
			}
		}
		for(String s : expandedTimeGroup){
			listView.expandGroup(Integer.parseInt(s));
		}
	}	
	
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// A click anywhere on a child row toggles its check box through the box's own click
			// handling; returning true marks the click as handled.
			CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
			checkBox.performClick();
			return true;
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(delete)){
				if(selected.size() == 0){
					ToastUtil.toastShort(DeleteRecord.this, "请选择你要删除的记录");
				}else{
					SimpleAlertDialog.alert(DeleteRecord.this, "确定要删除这" + selected.size() + "条纪录？", new OnOkButtonClickListener() {
						@Override
						public void doJob(String text) {
							// Each entry "g c" is split and used to look up that row's time; for
							// example, "1 0" is the first child of the second group.
							// deleteHistoryItem then removes every row stored with that timestamp.
							ArrayList<String> timestamp = new ArrayList<String>();
							for(int i = 0;i < selected.size();i++){
								String s = selected.get(i);
								String[] positions = s.split(" ");
								timestamp.add((String)(data.get(Integer.parseInt(positions[0])).get(Integer.parseInt(positions[1])).get("time")));
							}
							historyManager.deleteHistoryItems(timestamp);
							// Rebuilding resets the selection and the expansion state, because the
							// removed rows shift the group and child indices.
							initListView();
						}
					});
				}
			}else if(v.equals(timeClassify)){
				// The selection is emptied because its index pairs point into the other grouping's
				// layout.
				selected.clear();
				initTimeListView();
			}else if(v.equals(typeClassify)){
				selected.clear();
				initTypeListView();
			}
		}
	};
	
	/**
	 * The isFinishing check keeps a repeated back press from popping the activity stack a second
	 * time.
	 */
	private void goBack() {
		if (isFinishing())
			return;
		this.finish();
		// Opens the screen class popped from the top of ActivityStack.activityStack, which also
		// removes it from the stack.
		Intent intent = new Intent(this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE,Menu.NONE,Menu.NONE,"清空记录");
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// data is empty only when there are no rows, since either grouping places every row in
		// some group. The confirmation counts all rows, not only the selected ones.
		if(data.size() == 0){
			ToastUtil.toastShort(DeleteRecord.this, "没有可删除的记录");
			return false;
		}else{
			SimpleAlertDialog.alert(this, "确定要删除这" + historyData.size() + "条记录吗？", new OnOkButtonClickListener() {
				
				@Override
				public void doJob(String text) {
					historyManager.clearHistory();
					initListView();
				}
			});
		}
        return super.onOptionsItemSelected(item);
    }
}
