/*
 * Renders a list of groups as rows showing the name with member count, a signed weight change in
 * kilograms and an info text. Rows are reused through a view holder kept in each row's tag.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which getCount, getItem and
     * getView all read.
     */
    private ArrayList<GroupInfoModeol> groups = new ArrayList<GroupInfoModeol>();
    private Context context = null;

    public GroupListAdapter(ArrayList<GroupInfoModeol> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row and not the group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A row is inflated only when no recycled one is passed in; its holder is stored in the
        // tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grouplist, null);
            holder = new GroupViewHolder();
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.tvGroupLoss = (TextView) convertView.findViewById(R.id.tv_group_weight);
            holder.tvGroupInfo = (TextView) convertView.findViewById(R.id.tv_group_info);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        GroupInfoModeol gm = groups.get(position);
        String name = gm.name;
        // Names longer than 12 characters keep their first 12 plus "..." before the member count;
        // a 15-letter name with nownum 8 becomes its first 12 letters followed by "...(8人)".
        if (12 < name.length()) {
            name = name.substring(0, 12) + "...";
        }
        name = name + "(" + gm.nownum + "人)";
        holder.tvGroupName.setText(name);
        String weight = "";
        // Only a positive margin gets "+"; zero or negative prints "-" with the absolute value to
        // one decimal, so 1.26 gives "+1.3KG", -2.34 gives "-2.3KG" and 0.0 gives "-0.0KG".
        if(0.0 < gm.margin) {
            weight = "+" + String.format("%1$.1f", gm.margin) + "KG";
        } else {
            weight = "-" + String.format("%1$.1f", Math.abs(gm.margin)) + "KG";
        }
        holder.tvGroupLoss.setText(weight);
        holder.tvGroupInfo.setText(gm.info);
        return convertView;
    }

    class GroupViewHolder {
        public TextView tvGroupName = null;
        public TextView tvGroupLoss = null;
        public TextView tvGroupInfo = null;
    }
}
