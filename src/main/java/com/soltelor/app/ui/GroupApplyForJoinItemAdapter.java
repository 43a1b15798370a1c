/*
 * Shows pending requests to join a group: each row has an avatar, a name, a time, a details block
 * (gender, age, three weights and a reason), and agree and refuse buttons. The list given to the
 * constructor is kept by reference, so removals in hideItem also change the caller's list. Each
 * button sends a request through the protocol class with the application id. Dialog, counter and
 * result handling are posted to the Handler, and the reply either removes the row by id, records
 * the outcome in the entry's mType, or re-enables the buttons. The context must be a BaseActivity,
 * because the loading-dialog calls cast it to that type.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupApplyForJoinModel;
import com.soltelor.app.model.protocol.ProtocolGroupApplyForJoinInAgree;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupApplyForJoinItemAdapter extends BaseAdapter {
    /**
     * The empty list created here is replaced by the constructor's argument, which the adapter
     * then shares with its caller.
     */
    private ArrayList<GroupApplyForJoinModel.ApplyData> list = new ArrayList<GroupApplyForJoinModel.ApplyData>();
    private Context context = null;
    private Handler handler = null;

	public GroupApplyForJoinItemAdapter(final Context context,
			Handler handler, ArrayList<GroupApplyForJoinModel.ApplyData> data) {
		this.context = context;
		this.handler = handler;
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift when hideItem removes an entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		// On first inflation, every view of both the compact row and the details block is looked
		// up once and stored in the holder, which is kept as the view's tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_apply_for_join_in_item, null);
			viewHolder = new GroupViewHolder();
			
	        viewHolder.normalStateField = (ViewGroup) convertView.findViewById(R.id.apply_item_unselected_state_view);
	        viewHolder.normalStateHeadImg = (ImageView) convertView.findViewById(R.id.apply_item_unselected_state_header_img);
	        viewHolder.normalStateNameTv = (TextView) convertView.findViewById(R.id.apply_item_unselected_state_name_text);
	        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
	        viewHolder.normalStateAgreeBtn = (Button) convertView.findViewById(R.id.apply_item_unselected_state_agree_btn);
	        viewHolder.btRefuse = (Button) convertView.findViewById(R.id.btRefuse);
	        
	        viewHolder.selectedStateField = (LinearLayout) convertView.findViewById(R.id.apply_item_selected_state_view);
	        viewHolder.selectedStateHeadImg = (ImageView) convertView.findViewById(R.id.apply_item_selected_state_header_img);
		    viewHolder.selectedStateSex = (ImageView) convertView.findViewById(R.id.apply_item_selected_state_head_sex);
	        viewHolder.selectedStateNameTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_name_text);
	        viewHolder.selectedStateAgreeBtn = (Button) convertView.findViewById(R.id.apply_item_selected_state_agree_btn);
	        viewHolder.selectedStateAgreeTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_agree_tv);
	        viewHolder.genderTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_gender);
	        viewHolder.AgeTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_age);
	        viewHolder.initweightTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_init_weight);
	        viewHolder.targetweightTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_target_weight);
	        viewHolder.currtweightTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_curr_weight);
	        viewHolder.reasonTv = (TextView) convertView.findViewById(R.id.apply_item_selected_state_reason);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row first has its pending image loads cancelled and both avatars reset to
			// the placeholder, so a slow load for the previous applicant cannot land on this row.
			// Text fields are blanked for the same reason; tvTime is not blanked because it is
			// always set below.
			viewHolder = (GroupViewHolder) convertView.getTag();

    		viewHolder.normalStateNameTv.setText("");
    		ImageLoader.getInstance().cancelDisplayTask(viewHolder.normalStateHeadImg);
    		viewHolder.normalStateHeadImg.setImageResource(R.drawable.ic_head_bg);
    		
    		ImageLoader.getInstance().cancelDisplayTask(viewHolder.selectedStateHeadImg);
    		viewHolder.selectedStateHeadImg.setImageResource(R.drawable.ic_head_bg);
    		viewHolder.selectedStateNameTv.setText("");
    		viewHolder.selectedStateAgreeTv.setText("");
    		viewHolder.genderTv.setText("");
    		viewHolder.AgeTv.setText("");
    		viewHolder.initweightTv.setText("");
    		viewHolder.targetweightTv.setText("");
    		viewHolder.currtweightTv.setText("");
    		viewHolder.reasonTv.setText("");
    	}
		
        // A final copy lets the click listeners and the posted runnables below reach the holder.
        final GroupViewHolder holder = viewHolder;
		
		if (convertView.isSelected()){
			
		}

    	if (list.size() == 0) {
    		return convertView;
    	}
    	
    	// The index is taken modulo the size; for any position below the list size this is the
    	// position itself, for example 3 % 5 = 3.
    	final GroupApplyForJoinModel.ApplyData dataInfo = list.get(position % list.size());
        
    	viewHolder.tvTime.setText(DateFormatUtil.getTime4TrendsList(dataInfo.mTime));
    	viewHolder.normalStateHeadImg.setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
                 UserHomePageActivity.lauchSelf(context, dataInfo.mUid, dataInfo.mNickname);
             }
         });
        
    	 // The name goes into both the compact row and the details block.
    	 holder.normalStateNameTv.setText(dataInfo.mNickname);
         holder.selectedStateNameTv.setText(dataInfo.mNickname);
         
         // An mType of 1 or 2 selects one of the two status labels (processed or agreed). Any
         // other value leaves the label as it was blanked on recycle or as it was inflated.
         if (dataInfo.mType == 2 || dataInfo.mType == 1) {
        	 if (dataInfo.mType == 1){
        		 holder.selectedStateAgreeTv.setText("已处理");
        	 }else{
                 holder.selectedStateAgreeTv.setText("已同意");
        	 }
         }
         
         // With an empty icon URL, the placeholder set when the row was recycled stays.
         if (!TextUtils.isEmpty(dataInfo.mIconurl)) {
        	 ImageLoader.getInstance().displayImage(dataInfo.mIconurl, holder.normalStateHeadImg);
        	 ImageLoader.getInstance().displayImage(dataInfo.mIconurl, holder.selectedStateHeadImg);
        	
         }
         
         // An mGender of 0 shows male; any other value shows female.
         holder.genderTv.setText(dataInfo.mGender == 0?"男":"女");
         holder.AgeTv.setText(""+dataInfo.mAge);
         
         // The format always shows exactly one fractional digit, so "62" is displayed as 62.0.
         DecimalFormat df = new DecimalFormat();

         df.setMaximumFractionDigits(1);
         df.setMinimumFractionDigits(1);

         float weight = 0.0f;
         
         // Each weight is parsed separately. A null or non-numeric string throws, and the
         // exception is swallowed, which leaves only that field blank while the others still show.
         try{
           weight = Float.parseFloat(dataInfo.mInitweight);
           holder.initweightTv.setText(df.format(weight));
         }catch (Exception e) {
		 }
         
         try{
            weight = Float.parseFloat(dataInfo.mTargetweight);
            holder.targetweightTv.setText(df.format(weight));
         }catch (Exception e) {
		 }
         
         try{
            weight = Float.parseFloat(dataInfo.mCurrweight);
            holder.currtweightTv.setText(df.format(weight));
         }catch (Exception e) {
		 }
         
         // The reason is shown after a fixed label.
         holder.reasonTv.setText("申请理由："+ dataInfo.mReason);

         // Refusing decrements the shared application-notice count and broadcasts
         // update_message_count as soon as the button is clicked, without waiting for the server's
         // answer.
         holder.btRefuse.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The loading dialog and the counter update are posted, so they run after this
                 // click handler returns, by which time the request below has already been sent.
                 if (handler != null) handler.post(new Runnable() {
                     @Override
                     public void run() {
                         ((BaseActivity)context).showLoadingDialog();
                         soltelorApplication.sNotice.applyNews--;
                         Intent intent = new Intent("update_message_count");
                         context.sendBroadcast(intent);
                     }
                 });
                 // The agree buttons are disabled while the refusal is pending; the refuse button
                 // itself stays enabled.
                 holder.normalStateAgreeBtn.setEnabled(false);
                 holder.selectedStateAgreeBtn.setEnabled(false);
                 ProtocolGroupApplyForJoinInAgree.ActionRefuseForApplyJoinGroup(context, dataInfo.mId,
                         new ProtocolGroupApplyForJoinInAgree.AgreeForApplyJoinGroupListener() {
                             @Override
                             public void onFinish(final ResponseHeadOK ret) {
                                 if (handler != null) handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         ((BaseActivity)context).dismissLoadingDialog();
                                         // Only an mCode of 1 removes the row; the toast shows the
                                         // server's description in either case.
                                         if (ret.mCode == 1) {
                                             hideItem(dataInfo.mId);
                                         }
                                         Toast.makeText(context, ret.mDesc, Toast.LENGTH_SHORT).show();
                                     }
                                 });
                             }
                             @Override
                             public void onError(int errorCode, final String errorMsg) {
                                 // On error, the dialog is closed, both agree buttons are
                                 // re-enabled, and the message is shown only if it is non-empty.
                                 if(handler != null)
                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             ((BaseActivity)context).dismissLoadingDialog();
                                             holder.normalStateAgreeBtn.setEnabled(true);
                                             holder.selectedStateAgreeBtn.setEnabled(true);
                                             if (!TextUtils.isEmpty(errorMsg)) {
                                                 Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                             }
                                         }
                                     });
                             }
                         });
             }
         });

         // The compact row's agree button follows the same steps as refusing: it shows the dialog,
         // decrements the counter and broadcasts the update before the request completes.
         holder.normalStateAgreeBtn.setOnClickListener(new View.OnClickListener() {

             public void onClick(View v) {
                 if (handler != null) handler.post(new Runnable() {
                     @Override
                     public void run() {
                         ((BaseActivity)context).showLoadingDialog();
                         soltelorApplication.sNotice.applyNews--;
                         Intent intent = new Intent("update_message_count");
                         context.sendBroadcast(intent);
                     }
                 });
                 // Both agree buttons are disabled while the request runs.
                 holder.normalStateAgreeBtn.setEnabled(false);
                 holder.selectedStateAgreeBtn.setEnabled(false);
                 ProtocolGroupApplyForJoinInAgree.ActionAgreeForApplyJoinGroup(context, dataInfo.mId,
                         new ProtocolGroupApplyForJoinInAgree.AgreeForApplyJoinGroupListener() {
                             @Override
                             public void onFinish(final ResponseHeadOK ret) {
                                 if (handler != null) handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         String tips = "操作成功";
                                         // An mID of 1 in the reply sets mType to 1, and the toast
                                         // says the applicant has already joined another group.
                                         // Any other value sets mType to 2.
                                         if (ret.mID == 1) {
                                             dataInfo.mType = 1;
                                             tips = "已加入其别的小组";
                                         } else {
                                             dataInfo.mType = 2;
                                         }
                                         holder.normalStateAgreeBtn.setEnabled(true);
                                         // The row is removed by application id rather than by
                                         // position, because the list may have shifted while the
                                         // request was running.
                                         hideItem(dataInfo.mId);
                                         ((BaseActivity) context).dismissLoadingDialog();
                                         Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                                     }
                                 });
                             }

                             @Override
                             public void onError(int errorCode, final String errorMsg) {
                                 if (handler != null) handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         ((BaseActivity) context).dismissLoadingDialog();
                                         holder.normalStateAgreeBtn.setEnabled(true);
                                         holder.selectedStateAgreeBtn.setEnabled(true);
                                         if (!TextUtils.isEmpty(errorMsg)) {
                                             Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 });
                             }
                         });

                  }
            });
         
         // The details block's agree button skips the dialog and the counter. On success it keeps
         // the row, records the outcome in mType and redraws, so the status label chosen above
         // appears.
         holder.selectedStateAgreeBtn.setOnClickListener(new View.OnClickListener() {

              public void onClick(View v) {
                  holder.normalStateAgreeBtn .setEnabled(false);
                  holder.selectedStateAgreeBtn.setEnabled(false);
                  ProtocolGroupApplyForJoinInAgree.ActionAgreeForApplyJoinGroup(context,
                          dataInfo.mId, new ProtocolGroupApplyForJoinInAgree.AgreeForApplyJoinGroupListener() {
                              @Override
                              public void onFinish(final  ResponseHeadOK ret) {
                                  if (handler != null) handler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          String tips = "操作成功";
                                          if (ret.mID == 1) {
                                              dataInfo.mType = 1;
                                              tips = "已加入其别的小组";
                                          } else {
                                              dataInfo.mType = 2;
                                          }
                                          holder.normalStateAgreeBtn .setEnabled(true);
                                          holder.selectedStateAgreeBtn.setEnabled(true);
                                          // Redrawing rebinds this row, and the updated mType then
                                          // selects its status label.
                                          notifyDataSetChanged();
                                          Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                                      }
                                  });
                              }
                              @Override
                              public void onError(int errorCode, final String errorMsg) {
                                  if(handler != null)
                                      handler.post(new Runnable() {
                                          @Override
                                          public void run() {
                                              // No dialog is open on this path, so an error only
                                              // re-enables the buttons and shows any message.
                                              holder.normalStateAgreeBtn.setEnabled(true);
                                              holder.selectedStateAgreeBtn.setEnabled(true);
                                              if (!TextUtils.isEmpty(errorMsg)) {
                                                  Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      });
                              }
                          });
              }
              
         });
    	
		return convertView;
	}

	/**
	 * Removes the first entry whose mId matches and then redraws, for example ids [4, 7, 9] with
	 * id 7 become [4, 9]. An id that is not in the list changes nothing, so a second reply for the
	 * same id is harmless.
	 */
	private void hideItem(int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mId == id) {
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

	/**
	 * Holds the views of both the compact row and the details block, found once for each inflated
	 * row and reused when the row is recycled.
	 */
	class GroupViewHolder {
		public Button btRefuse;
		public ViewGroup normalStateField = null;
        public ImageView normalStateHeadImg = null;
		public TextView normalStateNameTv = null;
		public TextView tvTime = null;
		public Button normalStateAgreeBtn = null;
		
	    public LinearLayout selectedStateField = null;
	    public ImageView selectedStateHeadImg = null;
	    public ImageView selectedStateSex = null;
	    public TextView selectedStateNameTv = null;
	    public Button selectedStateAgreeBtn = null;
	    public TextView selectedStateAgreeTv = null;
	    public TextView genderTv = null;
	    public TextView AgeTv = null;
	    public TextView initweightTv = null;
	    public TextView targetweightTv = null;
	    public TextView currtweightTv = null;
	    public TextView reasonTv = null;
	}

}
