/*
 * Shows a help centre screen as an expandable list in which each group string from one array
 * resource has exactly one child string from a second array resource. The adapter's constructor
 * fills the activity's groups field, and the expand listener reads that field to keep at most one
 * group open. The back image and the back key both leave through goBack, which finishes this
 * screen and reopens the activity class popped from the shared ActivityStack.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.ucha.util.ActivityStack;

/**
 * 使用帮助
 */
public class UsingHelp extends Activity {
	
	private ImageView back = null;	//返回键
	private ExpandableListView listView = null;	//可展开的列表
	/**
	 * Filled by MyExpandableAdapter's constructor rather than here, so it stays null until the
	 * adapter is built in onCreate.
	 */
	private String[] groups = null;	//ListView组
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.using_help);
		
		back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();				
			}		
		});
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("帮助中心");
		
		TextView detail = (TextView)findViewById(R.id.detail);
		detail.setVisibility(View.GONE);
		
		listView = (ExpandableListView)findViewById(R.id.listview);
		listView.setGroupIndicator(null);	//不显示默认的指示图标
		listView.setAdapter(new MyExpandableAdapter(this));	//数据适配器
		listView.setOnGroupExpandListener(onGroupExpandListener);	//只有一个Group展开
	}
	
	/**
	 * 返回操作
	 */
	private void goBack() {
		// finish() makes isFinishing() true, so a second call neither pops the stack again nor
		// starts another activity.
		if (isFinishing())
			return;
		finish();
		// Consumes the top class on the shared ActivityStack, so each exit from this screen
		// removes exactly one entry.
		Intent intent = new Intent(UsingHelp.this, ActivityStack.activityStack.pop());
		startActivity(intent);
	}
	
	//Key的监控
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Default handling still runs after goBack has already finished this activity.
		return super.onKeyDown(keyCode, event);
	}
	
	//监听组展开操作，只让一个组展开
	private OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener(){
		@Override
		public void onGroupExpand(int groupPosition) {
			// Guards against an expand event arriving before the adapter has loaded the group
			// names.
			if (groups != null) {
				// Collapses every other open group; e.g. with group 1 open, expanding group 3
				// collapses group 1 and leaves only group 3 expanded.
				for (int i = 0; i < groups.length; i++) {
					if (i != groupPosition) {
						if (listView.isGroupExpanded(i))
							listView.collapseGroup(i);
					}
				}
			}
		}		
	};
		
	//可展开的列表的数据适配器
	private class MyExpandableAdapter extends BaseExpandableListAdapter {
		private Context context = null;
		private String[] childrenArray = null;
		/**
		 * One inner array per group, each holding a single entry built in the constructor.
		 */
		private String[][] children = null;	//ListView子项

		public MyExpandableAdapter(Context context) {
			this.context = context;
			// Writes the outer activity's groups field, which both this adapter and the expand
			// listener read.
			groups = context.getResources().getStringArray(R.array.using_help_group);
			childrenArray = context.getResources().getStringArray(R.array.using_help_child);
			children = new String[groups.length][];
			// Children are paired with groups by index, so using_help_child needs at least as many
			// entries as using_help_group, and any extra entries are ignored. The two leading tabs
			// indent each answer text.
			for (int i = 0; i < groups.length; i++) {
				children[i] = new String[1];
				children[i][0] = "\t\t" + childrenArray[i];
			}
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// With one child per group, this formula gives every child a distinct id; e.g. with 5
			// groups, group 2 child 0 gets 5 * 2 + 0 = 10.
			return groups.length * groupPosition + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row is inflated on each call and filled with the text from the children array.
			View view = inflater.inflate(R.layout.using_help_child, null);
			TextView title = (TextView)view.findViewById(R.id.child_name);
			title.setText(getChild(groupPosition, childPosition).toString());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always 1, since the constructor gives every group a single child.
			return children[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The position doubles as the id, which stays stable because the groups array does not
			// change after construction.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.using_help_group, null);
			TextView title = (TextView)view.findViewById(R.id.group_name);
			title.setText(getGroup(groupPosition).toString());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Both group and child ids come only from positions in arrays that are fixed at
			// construction.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows only display text and cannot be selected.
			return false;
		}
		
	}	

}
