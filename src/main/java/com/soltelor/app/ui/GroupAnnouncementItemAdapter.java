/*
 * Binds a list of group announcements to rows that show content and time, with a delete link whose
 * visibility follows a flag toggled by EnableDelete and DisEnableDelete. The constructor stores
 * the caller's list by reference, so the adapter and its caller share it. A delete click sends a
 * request for the current account's group id and the announcement's id. The success reply is
 * posted to the given Handler, which removes that announcement from the shared list and redraws
 * the rows; replies are dropped when no Handler was given.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupAnnouncementList;
import com.soltelor.app.model.protocol.ProtocolGroupAnnouncementDelete;
import com.soltelor.app.ui.base.soltelorApplication;

import java.util.List;

public class GroupAnnouncementItemAdapter extends BaseAdapter{
    public  static class ViewHolder{
    	TextView content = null;
    	TextView time = null;
    	TextView delete = null;
    } 
	
    private Context mContext = null;
    private LayoutInflater mInflater;
    private Handler mHandler = null;
    private List<GroupAnnouncementList.Announcement> mData;
    /**
     * Read on every bind, so a change made by EnableDelete or DisEnableDelete appears only after
     * the rows are redrawn, for example by notifyDataSetChanged.
     */
    private boolean mShowDelete = false;
 
    public GroupAnnouncementItemAdapter(Context context, Handler handler, List<GroupAnnouncementList.Announcement> data){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mHandler = handler;
    }
    
    public void EnableDelete (){
    	mShowDelete = true;
    }
    
    public void DisEnableDelete (){
    	mShowDelete = false;
    }
 
    @Override
    public int getCount() {
        return mData.size();
    }
 
    @Override
    public Object getItem(int position) {
        return  mData.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it shifts when an announcement above it is removed.
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder viewHolder;
    	
        // With an empty list, the recycled view is handed back unchanged.
        if(mData == null || mData.size() == 0)
            return convertView;
        
        if (convertView == null)  {
        	viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.group_announcement_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.group_announcement_content_text);
			viewHolder.time = (TextView) convertView.findViewById(R.id.group_announcement_time_text);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.group_announcement_delete_field);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
			// A recycled row is blanked before rebinding so that text from the announcement it
			// showed before cannot linger.
			viewHolder.content.setText("");
			viewHolder.time.setText("");
		}
        
        final GroupAnnouncementList.Announcement info = mData.get(position);
        
        viewHolder.content.setText(info.mContent);
        viewHolder.time.setText(info.mTime);
        
        if (mShowDelete == true){
        	viewHolder.delete.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.delete.setVisibility(View.GONE);
        }
        
        // A new listener is attached on every bind so the click refers to the announcement this
        // row shows now, not the one the recycled view held earlier.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The group id is read from the signed-in account when the link is clicked, not
		    	// when the row is bound.
		    	int gid = soltelorApplication.getInstance().getAccountBean().gid;
		    	
		    	ProtocolGroupAnnouncementDelete.ActionGroupAnnouncementDelete(mContext,
		    			gid, info.mId, new ProtocolGroupAnnouncementDelete.GroupAnnouncementDeleteListener(){
							@Override
							public void onFinish() {
								 if(mHandler != null)
								    	mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												// The list may have changed before this reply ran, so
												// the announcement itself is removed, not the row at the
												// bind-time position. A reply for one already gone is dropped.
												if (!mData.remove(info)) {
		    										return;
		    									}
												 Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
												 notifyDataSetChanged();
											}
										});
								
							}
							@Override
							public void onError(final int errorCode, final String errorMsg) {
								 // An error leaves the list untouched and only shows the server's
								 // message on the Handler's thread.
								 if(mHandler != null)
								    	mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												 Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
											}
										});
							}
		    	});
		    }
		});
       
        return convertView;
    }
}
