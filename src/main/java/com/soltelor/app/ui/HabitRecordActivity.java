/*
 * Shows the current user's programs as an expandable list, each program a group whose children are
 * the habits it includes. onCreate reads the profile from ToolsDataManager, turns each program's
 * flag string into a list of habit names taken from mHabitlist by index, and hands the parallel
 * group and child lists to the inner adapter. The adapter reads both lists by position, so group i
 * always pairs with child list i, and it builds its rows without reusing convertView.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class HabitRecordActivity extends BaseActivity {

    private final String Tag = HabitRecordActivity.class.getSimpleName();
    private Context mContext = null;
    private ExpandableListAdapter mExpandableListAdapter = null;
    private ExpandableListView mExpandableList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_record);
        mContext = this;
        mExpandableList = (ExpandableListView) findViewById(R.id.activity_habit_record_expandlist);
        // A cache color hint of 0 is transparent, so no solid color is drawn behind rows while
        // scrolling.
        mExpandableList.setCacheColorHint(0);

        DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
        ArrayList<String> groups = new ArrayList<String>();
        ArrayList<ArrayList<String>> childrens = new ArrayList<ArrayList<String>>();
        // Groups appear in the iteration order of mProgramlist.
        Iterator<Map.Entry<String, String>> it = userinfo.mProgramlist.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // An entry with an empty key is skipped before either list is filled, which keeps
            // groups and childrens aligned.
            if (entry.getKey().isEmpty()) {
            	continue;
            }
            groups.add(entry.getKey());
            // "1" at position i marks habit i as part of this program
            String[] strarr = entry.getValue().split("\\|");
            ArrayList<String> children = new ArrayList<String>();
            for (int i = 0; i < strarr.length; i++) {
                if (strarr[i].equals("1")) {
                    children.add(userinfo.mHabitlist.get(i));
                }
            }
            childrens.add(children);
        }
        mExpandableListAdapter = new HabitRecordExpandableListAdapter(groups, childrens);
        mExpandableList.setAdapter(mExpandableListAdapter);
    }

    public class HabitRecordExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Group names, and at the same index that group's habit names.
         */
        public ArrayList<String> mGroups = null;
        public ArrayList<ArrayList<String>> mChildren = null;

        public HabitRecordExpandableListAdapter(ArrayList<String> aGroups, ArrayList<ArrayList<String>> aChildren) {
            this.mGroups = aGroups;
            this.mChildren = aChildren;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        /**
         * Builds a group header: a full-width TextView 64 px high, with text vertically centered
         * and 80 px of left padding.
         */
        public TextView getGenericView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 64);
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(80, 0, 0, 0);
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.habit_list_item, null);
            ImageView numImg = (ImageView) contentView.findViewById(R.id.habit_listitem_num_icon);
            // The icon shows the habit's 1-based number within its group, not its index in
            // mHabitlist.
            numImg.setImageResource(getNumCheckedIconId(childPosition));
            TextView habitText = (TextView) contentView.findViewById(R.id.habit_listitem_text);
            habitText.setText(mChildren.get(groupPosition).get(childPosition));
            contentView.setPadding(40, 0, 0, 0);
            return contentView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Maps child positions 0 to 11 to the icons numbered 1 to 12; position 12 and above get
         * -1, which getChildView passes on to setImageResource.
         */
        private int getNumCheckedIconId(int aIndex) {
            switch (aIndex) {
                case 0:
                    return R.drawable.ic_num_y_1;
                case 1:
                    return R.drawable.ic_num_y_2;
                case 2:
                    return R.drawable.ic_num_y_3;
                case 3:
                    return R.drawable.ic_num_y_4;
                case 4:
                    return R.drawable.ic_num_y_5;
                case 5:
                    return R.drawable.ic_num_y_6;
                case 6:
                    return R.drawable.ic_num_y_7;
                case 7:
                    return R.drawable.ic_num_y_8;
                case 8:
                    return R.drawable.ic_num_y_9;
                case 9:
                    return R.drawable.ic_num_y_10;
                case 10:
                    return R.drawable.ic_num_y_11;
                case 11:
                    return R.drawable.ic_num_y_12;
                default:
                    return -1;

            }
        }
    }
}
