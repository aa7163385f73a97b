/*
 * Backs an ExpandableListView from fixed arrays. groups[i] is the header text of group i,
 * children[i] holds its row texts, and ids equal positions. The adapter keeps a reference to the
 * list so onGroupCollapsed can reopen a group when collapsing is off. Subclasses override getChild
 * and isChildSelectable to return data objects and make rows clickable.
 */
package com.seltevel.android.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;

/**
 * Text groups, each a list_header row, over one text row per child.
 */
public class SimpleExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private String[] groups;
	private String[][] children;
	private ExpandableListView list;
	/**
	 * When false a group cannot be collapsed: it is expanded again at once.
	 */
	private boolean collapsible;

	/**
	 * The arrays are kept as given, not copied. children must have one entry per group, and an
	 * entry may be null, which counts as no rows.
	 */
	public SimpleExpandableListAdapter(Context context, String[] groups, String[][] children, ExpandableListView list, boolean collapsible) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.list = list;
		this.collapsible = collapsible;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return children[groupPos][childPos];
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one, otherwise inflates the platform one-line
		// item. Its text1 can still wrap text that contains a newline.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(children[groupPos][childPos]);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		// A null row array counts as zero children.
		return children[groupPos] == null ? 0 : children[groupPos].length;
	}

	@Override
	public Object getGroup(int groupPos) {
		return groups[groupPos];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
		// The list_header layout's root is a TextView, so a recycled header is cast directly and
		// only its text changes.
		TextView tv = (TextView) convertView;
		if (tv == null)
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
		tv.setText(groups[groupPos]);
		return tv;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions. They stay stable because the adapter never reassigns its arrays.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPos) {
		// The collapse has already happened. Expanding right away makes the group look as if it
		// never closed.
		if (!collapsible)
			list.expandGroup(groupPos);
	}
}
