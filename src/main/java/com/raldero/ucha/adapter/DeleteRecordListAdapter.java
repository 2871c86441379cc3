/*
 * Drives an expandable list on the delete screen. Group titles come from groupData, and each
 * group's children come from the matching index of data; each child is a map read by its "alias"
 * and "time" keys. Child rows carry a checkbox whose state lives in the static
 * DeleteRecord.selected set rather than in the adapter. Group rows write which positions are
 * expanded into DeleteRecord.expandedTimeGroup or expandedTypeGroup. Both lists are held by
 * reference, so changes made by the caller or by removeItem show up here directly.
 */
package com.raldero.ucha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.ucha.R;
import com.raldero.ucha.history.DeleteRecord;
import com.raldero.ucha.history.HistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteRecordListAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	private ArrayList<String> groupData = null;
	private ArrayList<ArrayList<HashMap<String, Object>>> data = null;
	/**
	 * Picks the row format and the expanded-group set. getChildView tests it against
	 * HistoryRecord.TYPE, while getGroupView tests it against HistoryRecord.TIME.
	 */
	private int type = 0;
	
	public DeleteRecordListAdapter(Context context, ArrayList<ArrayList<HashMap<String, Object>>> data, ArrayList<String> groupData, int type) {
		this.context = context;
		this.groupData = groupData;
		this.data = data;
		this.type = type;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the checkbox listener
		// below is always bound to this row's positions.
		View v = LayoutInflater.from(context).inflate(R.layout.delete_record_list_view_child, null);
		ImageView barcodePic = (ImageView) v.findViewById(R.id.barcode_pic);
		barcodePic.setImageResource(R.drawable.barcode_icon_64_64);
		HashMap<String, Object> hm = data.get(groupPosition).get(childPosition);
		TextView barcodeName = (TextView) v.findViewById(R.id.barcode_name);
		TextView barcodeTime = (TextView) v.findViewById(R.id.barcode_time);
		
		String name = (String) hm.get("alias");
		String time = (String) hm.get("time");
		// Type lists cut at the first colon, so "TEL:12345" shows as "12345"; names without one of
		// the four prefixes show unchanged. Any other list keeps only the second space-separated
		// token of the time, so "a b" shows "b"; the time must contain a space or the index fails.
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
		
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
		// Selection keys are the two positions joined by a space, so group 1, child 3 is "1 3".
		checkBox.setChecked(DeleteRecord.selected.contains(groupPosition + " " + childPosition));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click toggles the key, which keeps the set in step with the box the user
				// sees.
				if (DeleteRecord.selected.contains(groupPosition + " " + childPosition)) {
					DeleteRecord.selected.remove(groupPosition + " " + childPosition);
				} else {
					DeleteRecord.selected.add(groupPosition + " " + childPosition);
				}
			}
		});
		
		return v;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.delete_record_list_view_group, null);
		TextView groupTitle = (TextView) rl.findViewById(R.id.group_title);
		groupTitle.setText(groupData.get(groupPosition));
		
		ImageView indicator = (ImageView) rl.findViewById(R.id.indicator);
		// The expanded sets are refreshed on every render, so they hold the positions as last
		// drawn, stored as strings such as "2". A type other than TIME goes to the type set.
		if (isExpanded) {
			indicator.setImageResource(R.drawable.icon_up);
			if (type == HistoryRecord.TIME) {
				DeleteRecord.expandedTimeGroup.add(groupPosition + "");
			} else {
				DeleteRecord.expandedTypeGroup.add(groupPosition + "");
			}
			
		} else {
			indicator.setImageResource(R.drawable.icon_down);
			if (type == HistoryRecord.TIME) {
				DeleteRecord.expandedTimeGroup.remove(groupPosition + "");
			} else {
				DeleteRecord.expandedTypeGroup.remove(groupPosition + "");
			}
		}
		return rl;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Children after childPosition shift down by one, and the notify call makes the list redraw
	 * with the new counts.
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
		// Every child reports the same id of 0.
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
