/*
 * Fills rows of a list of likes. Each row shows the liker's avatar and nickname, the like time,
 * and the liked post's content prefixed with myName. Tapping the avatar or the nickname opens the
 * liker's home page through UserHomePageActivity, or shows a toast when the entry has no user. The
 * constructor rejects a null list or context, and since list is set nowhere else, getCount can
 * call list.size() directly.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.LikeMeModel;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 项目名称：soltelor
 * 
 * 类名称：LikemeListAdapter 
 * 类描述：谁赞过我列表适配器
 */
public class LikemeListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<LikeMeModel.LikeInfo> list = null;
	/**
	 * Shown with a trailing colon before the post content; the same name is used for every row.
	 */
	private String myName;

	/**
	 * 初始化数据
	 * 
	 * @param context
	 * @param list
	 * @param myName
	 */
	public LikemeListAdapter(Context context,ArrayList<LikeMeModel.LikeInfo> list,String myName) {
		if (list == null || context == null) {
			throw new IllegalArgumentException("参数不能为null");
		}
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.myName = myName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null, but a non-empty list with a position out of range still throws
		// from ArrayList.get.
		if(list != null && list.size() != 0){
			return list.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With an empty list nothing is bound and the recycled view is returned as passed,
		// possibly null.
		if(list != null && list.size() != 0){
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_likeme,null);
				viewHolder.headImg = (ImageView) convertView.findViewById(R.id.trends_comment_item_head_img);
				viewHolder.tvWhoLikemeNickName = (TextView) convertView.findViewById(R.id.tv_likeme_item_nickname);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_likeme_time);
				viewHolder.tvTrendContent = (TextView) convertView.findViewById(R.id.tv_likeme_item_trends_content);
				viewHolder.tvTrendNickName =  (TextView) convertView.findViewById(R.id.tv_likeme_item_trends_nickname);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
				// The avatar is not reset here; below it either gets a new load or has its pending
				// load cancelled and its image cleared.
				viewHolder.tvWhoLikemeNickName.setText("");
				viewHolder.tvTime.setText("");
				viewHolder.tvTrendContent.setText("");
				viewHolder.tvTrendNickName.setText("");
			}
			
			// The modulo keeps the index inside the list: for positions below the size it is the
			// position itself, and with 5 items a position of 7 would read item 2.
			final LikeMeModel.LikeInfo model = list.get(position % list.size());
			viewHolder.tvTrendNickName.setText(myName+":");
			if(model.user != null){
				ImageLoader.getInstance().displayImage(model.user.iconurl, viewHolder.headImg);
				viewHolder.tvWhoLikemeNickName.setText(model.user.nickname);
			}else{
				// Cancelling the pending load stops an earlier request for this recycled ImageView
				// from painting an old avatar after the image is cleared.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
				viewHolder.headImg.setImageDrawable(null);
			}
			viewHolder.tvTime.setText(DateFormatUtil.getTime4TrendsList(model.ptime));
			// A post with an icon URL gets the "[图片] " prefix before its text; both cases go
			// through TrendsListAdapter.HandleTrendsContent.
			if(!TextUtils.isEmpty(model.iconurl)){
				TrendsListAdapter.HandleTrendsContent(context, viewHolder.tvTrendContent, "[图片] "+ model.content);
			}else{
				TrendsListAdapter.HandleTrendsContent(context, viewHolder.tvTrendContent, model.content);
			}
			// Both listeners check model.user at click time, matching the null case above where no
			// avatar was loaded.
			viewHolder.tvWhoLikemeNickName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(model.user !=null){
						UserHomePageActivity.lauchSelf(context, model.user.uid,model.user.nickname);
					}else{
						Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
			viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(model.user !=null){
						UserHomePageActivity.lauchSelf(context, model.user.uid,model.user.nickname);
					}else{
						Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 类名称：ViewHolder 
	 * 类对象描述：view组件
	 */
	static class ViewHolder {
		ImageView headImg = null;
		TextView tvWhoLikemeNickName = null;
		TextView tvTime = null;
		TextView tvTrendContent = null;
		TextView tvTrendNickName = null;
	}

}
