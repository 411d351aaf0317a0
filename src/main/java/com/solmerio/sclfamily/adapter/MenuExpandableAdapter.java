/*
 * Feeds an ExpandableListView with text group headers and text child rows; each group's children
 * are the list stored in the map under that group's title. getChild and getChildrenCount both turn
 * a group position into its title first and then look the title up in the map. Child rows also get
 * a fixed icon chosen by group and child position.
 */
package com.solmerio.sclfamily.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmerio.sclfamily.R;

import java.util.List;
import java.util.Map;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    /**
     * Keyed by the exact strings in groupTitles. A title with no entry makes get return null, so
     * getChild and getChildrenCount throw NullPointerException for that group.
     */
    private Map<String, List<String>> childItems;

    public MenuExpandableAdapter(Context context, List<String> items,
                                 Map<String, List<String>> children) {
        this.context = context;
        this.groupTitles = items;
        this.childItems = children;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childItems.get(this.groupTitles.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions and shift when the lists change, consistent with hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        // A recycled view is reused as it is. Only when none is passed is a new one inflated, and
        // it is not attached to parent.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.list_child_item, null);
        }

        ImageView childImg = (ImageView) view.findViewById(R.id.child_image);
        TextView txtListChild = (TextView) view
                .findViewById(R.id.expandedListItem);

        txtListChild.setText(childText);
        // Icons follow positions, not text: group 0 has two, group 1 has four and group 2 has
        // three. Any other position sets no image, so a reused view keeps the icon it had before,
        // and reordering the lists changes which item gets which icon.
        if (groupPosition == 0 && childPosition == 0)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.my_attendance));
        if (groupPosition == 0 && childPosition == 1)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.attendance_approval));

        if (groupPosition == 1 && childPosition == 0)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.my_leave));
        if (groupPosition == 1 && childPosition == 1)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.leave_balance_detail));
        if (groupPosition == 1 && childPosition == 2)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.leave_request));
        if (groupPosition == 1 && childPosition == 3)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.leave_approval));

        if (groupPosition == 2 && childPosition == 0)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.my_od));
        if (groupPosition == 2 && childPosition == 1)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.od_request));
        if (groupPosition == 2 && childPosition == 2)
            childImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.od_approval));



        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return this.childItems.get(this.groupTitles.get(groupPosition)).size();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Group headers follow the same reuse rule as child rows, with the title as the only
        // content.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) view
                .findViewById(R.id.listTitle);

        lblListHeader.setText(headerTitle);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
