/*
 * Feeds an expandable history list from a list of group titles and a parallel list of child maps
 * keyed by "alias" and "time". Each rendered view is tagged with its group and child positions
 * under R.id.group_position_id and R.id.child_position_id. Group rows are tagged with child -1, so
 * code handling a view can tell a group from a record. Rendering groups also records expanded
 * positions in HistoryRecord.expandedTimeGroup or expandedTypeGroup, depending on type.
 */
package com.raldero.ucha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.history.HistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryRecordListAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	private ArrayList<String> groupData = null;
	private ArrayList<ArrayList<HashMap<String, Object>>> data = null;
	/**
	 * Compared against HistoryRecord.TYPE for child formatting and HistoryRecord.TIME for choosing
	 * the expanded set.
	 */
	private int type = 0;
	
	public HistoryRecordListAdapter(Context context, ArrayList<ArrayList<HashMap<String, Object>>> data, ArrayList<String> groupData, int type) {
		this.context = context;
		this.groupData = groupData;
		this.data = data;
		this.type = type;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A row is inflated fresh for every call; convertView is not reused.
		View v = LayoutInflater.from(context).inflate(R.layout.history_record_list_view_child, null);
		ImageView barcodePic = (ImageView) v.findViewById(R.id.barcode_pic);
		barcodePic.setImageResource(R.drawable.barcode_icon_64_64);
		HashMap<String, Object> hm = data.get(groupPosition).get(childPosition);
		TextView barcodeName = (TextView) v.findViewById(R.id.barcode_name);
		TextView barcodeTime = (TextView) v.findViewById(R.id.barcode_time);
		
		String name = (String) hm.get("alias");
		String time = (String) hm.get("time");
		// For type lists a "CARD:", "SMS:", "TEL:" or "EMAIL:" prefix is removed up to the first
		// colon. Other lists show only the text after the first space of the time, so the time
		// needs at least one space.
		if (type == HistoryRecord.TYPE) {
			// strip the type prefix from the shown text
			if (name.startsWith("CARD:") || name.startsWith("SMS:")
					|| name.startsWith("TEL:") || name.startsWith("EMAIL:")) {
				name = name.substring(name.indexOf(":") + 1);
			}
			
		} else {
			time = time.split(" ")[1];
		}
		barcodeName.setText(name);
		barcodeTime.setText(time);
		
		// Tags are set last, so they always match the positions this row was built for.
		v.setTag(R.id.group_position_id, groupPosition);
		v.setTag(R.id.child_position_id, childPosition);
		
		return v;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.history_record_list_view_group, null);
		TextView groupTitle = (TextView) rl.findViewById(R.id.group_title);
		groupTitle.setText(groupData.get(groupPosition));
		
		ImageView indicator = (ImageView) rl.findViewById(R.id.indicator);
		// Adds the position string when drawn expanded and removes it when drawn collapsed;
		// repeated adds of the same position are harmless for a set-like collection.
		if (isExpanded) {
			indicator.setImageResource(R.drawable.icon_up);
			if (type == HistoryRecord.TIME) {
				HistoryRecord.expandedTimeGroup.add(groupPosition + "");
			} else {
				HistoryRecord.expandedTypeGroup.add(groupPosition + "");
			}
			
		} else {
			indicator.setImageResource(R.drawable.icon_down);
			
			if (type == HistoryRecord.TIME) {
				HistoryRecord.expandedTimeGroup.remove(groupPosition + "");
			} else {
				HistoryRecord.expandedTypeGroup.remove(groupPosition + "");
			}
		}
		
		rl.setTag(R.id.group_position_id, groupPosition);
		// -1 marks a group row, since real child positions start at 0.
		rl.setTag(R.id.child_position_id, -1);
		return rl;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Removing shifts the later children's positions down, and the notify call rebuilds the views
	 * with fresh tags.
	 */
	public void removeItem(int groupPosition, int childPosition) {
		data.get(groupPosition).remove(childPosition);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
}
