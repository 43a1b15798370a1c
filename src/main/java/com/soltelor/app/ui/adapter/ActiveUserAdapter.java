/*
 * Shows a ranked list of users. setData replaces the UserList, and getCount and getView both read
 * its getUserlist(). getView fills each row through a ViewHolder: an avatar loaded by Universal
 * Image Loader, then name, age, height, weight and rank. Ranks 1 to 3 replace the rank number with
 * a medal image.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.User;
import com.soltelor.app.bean.UserList;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressWarnings({ "unused", "null" })
public class ActiveUserAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	// Replaced whole by setData; getCount and getView dereference it, so it must never be set to
	// null.
	private UserList mUserList;
	
	public ActiveUserAdapter(Context context){
		mUserList = new UserList();
		mInflater = LayoutInflater.from(context);
	}
	
	
	// Does not notify the list; the caller calls notifyDataSetChanged after setting new data.
	public void setData(UserList data) {
		mUserList = data;
	}
	
	@Override
	public int getCount() {
		return mUserList.getUserlist().size();
	}

	// getItem returns null and getItemId returns 0 for every position, so a caller that needs a
	// user must read it from the UserList.
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row and kept as the view's tag, so recycled rows
		// skip the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_active_user, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.height = (TextView) convertView.findViewById(R.id.height);
			holder.weight = (TextView) convertView.findViewById(R.id.weight);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.rankImg  = (ImageView) convertView.findViewById(R.id.rankImg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		User mItem=mUserList.getUserlist().get(position); 
		ImageLoader.getInstance().displayImage(mItem.icon, holder.head);
		holder.name.setText(mItem.name);
		// Numbers get a unit suffix appended, which also turns them into text for setText.
		holder.age.setText(mItem.age+ "岁");
		holder.height.setText(mItem.height + "cm");
		holder.weight.setText(mItem.weight+ "Kg");
		// Visibility is reset to the numeric state on every bind because a recycled row may still
		// be in a medal state. For example, a row that showed rank 1 and is reused for rank 5
		// shows "5" again.
		holder.rank.setVisibility(View.VISIBLE);
		holder.rankImg.setVisibility(View.GONE);
		// Appending "" passes a String; handing the int straight to setText would be read as a
		// string resource id.
		holder.rank.setText(mItem.rank+"");
		if(mItem.rank == 1){
			holder.rank.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
			holder.rankImg.setImageResource(R.drawable.ic_rank_first);
		}else if(mItem.rank == 2){
			holder.rank.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
			holder.rankImg.setImageResource(R.drawable.ic_rank_second);
		}else if(mItem.rank == 3){
			holder.rank.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
			holder.rankImg.setImageResource(R.drawable.ic_rank_third);
		}
		return convertView;
	}

	
	class ViewHolder{
		public ImageView head;
		public TextView name;
		public TextView age;
		public TextView height;
		public TextView weight;
		public TextView rank;
		public ImageView rankImg;
	}
	
}
