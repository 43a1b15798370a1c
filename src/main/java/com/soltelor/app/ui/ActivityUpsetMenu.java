/*
 * Shows a transparent menu of three saved message lists (indices 0, 1 and 2, one per tab), loaded
 * from UpsetDBManager, and sends a tapped entry's text to the user given by the "suid" extra.
 * onResume reloads all three lists on a worker thread and refills them on the refreshUi handler.
 * The tab clicks set type and point the single adapter at the matching list. Tapping a row sends
 * it and closes the screen, while the bottom button passes type and suid on to SendUpsetActivity.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.upset.UpsetModel;
import com.soltelor.app.model.db.UpsetDBManager;
import com.soltelor.app.model.protocol.ProtocolTweetSend;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

public class ActivityUpsetMenu extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Text colour of the selected tab label; brown is used for the two unselected ones.
	 */
	private static final int pink=Color.rgb(225, 135, 160);
	private static final int brown=Color.rgb(195, 165, 130);
	private ImageView ivUpsetMenu=null;
	/**
	 * Index of the selected tab: 0 alert, 1 comeon, 2 upset. It starts at 0 to match the adapter's
	 * initial alertDatas list, and it is forwarded to SendUpsetActivity.
	 */
	private int type=0;
	
	private LinearLayout llAlert=null;
	private ImageView ivAlert=null;
	private TextView tvAlert=null;
	
	private LinearLayout llComeon=null;
	private ImageView ivComeon=null;
	private TextView tvComeon=null;
	
	private LinearLayout llUpset=null;
	private ImageView ivUpset=null;
	private TextView tvUpset=null;
	
	/**
	 * These three list objects are created once and only cleared and refilled, so the adapter's
	 * reference to whichever one it shows stays valid across reloads.
	 */
	private ArrayList<UpsetModel> alertDatas=new ArrayList<UpsetModel>();
	private ArrayList<UpsetModel> comeonDatas=new ArrayList<UpsetModel>();
	private ArrayList<UpsetModel> upsetDatas=new ArrayList<UpsetModel>();
	
	private UpsetAapter adapter=null;
	
	private ListView lvInfo=null;
	
	private LinearLayout llIndentify=null;
	
	private int suid=0;
	
	protected void onCreate(Bundle savedInstanceState) 
    {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.TransparentStyle);
        setContentView(R.layout.activity_upset_menu);
        
        ivUpsetMenu=(ImageView) this.findViewById(R.id.iv_upset_menushow);
        ivUpsetMenu.setOnClickListener(this);
        
        llAlert=(LinearLayout) this.findViewById(R.id.ll_upset_alert);
        llAlert.setOnClickListener(this);
        ivAlert=(ImageView) this.findViewById(R.id.iv_upset_alert);
        tvAlert=(TextView) this.findViewById(R.id.tv_upset_alert);
        
        llComeon=(LinearLayout) this.findViewById(R.id.ll_upset_comeon);
        llComeon.setOnClickListener(this);
        ivComeon=(ImageView) this.findViewById(R.id.iv_upset_comeon);
        tvComeon=(TextView) this.findViewById(R.id.tv_upset_comeon);
        
        llUpset=(LinearLayout) this.findViewById(R.id.ll_upset_upset);
        llUpset.setOnClickListener(this);
        ivUpset=(ImageView) this.findViewById(R.id.iv_upset_upset);
        tvUpset=(TextView) this.findViewById(R.id.tv_upset_upset);
        
        llIndentify=(LinearLayout) this.findViewById(R.id.ll_upset_bottom_indentify);
        llIndentify.setOnClickListener(this);
        
        lvInfo=(ListView) this.findViewById(R.id.lv_upset_container);
        adapter=new UpsetAapter(alertDatas);
        lvInfo.setAdapter(adapter);
        lvInfo.setOnItemClickListener(this);
        // A missing extra gives 0, which is then used as the target in every send.
        suid=this.getIntent().getIntExtra("suid", 0);
        
    }
	public static void LaunchSelf(Activity context,int suid)
	{
		Intent intent=new Intent();
		intent.setClass(context, ActivityUpsetMenu.class);
		intent.putExtra("suid", suid);
		context.startActivity(intent);
	}
	
	/**
	 * The database reads run off the UI thread. The lists are only cleared and filled inside the
	 * posted runnable, so the adapter never sees them change outside the handler. A null or empty
	 * result just leaves that list empty.
	 */
	private void getCache()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<UpsetModel> alertmodels=UpsetDBManager.getInstance().getAlert();
				final ArrayList<UpsetModel> comeonmodels=UpsetDBManager.getInstance().getComeon();
				final ArrayList<UpsetModel> upsetmodels=UpsetDBManager.getInstance().getUpset();
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						alertDatas.clear();
						comeonDatas.clear();
						upsetDatas.clear();
						if(alertmodels!=null&&alertmodels.size()>0)
						{
							alertDatas.addAll(alertmodels);
						}
						if(comeonmodels!=null&&comeonmodels.size()>0)
						{
							comeonDatas.addAll(comeonmodels);
						}
						if(upsetmodels!=null&&upsetmodels.size()>0)
						{
							upsetDatas.addAll(upsetmodels);
						}
						// This is enough even when another tab is showing, because the adapter
						// holds one of these same list objects.
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Reloads on every resume, so entries added in SendUpsetActivity appear when this screen is
	 * shown again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCache();
	}
	@Override
	public void finish() {
		// Sets the base-class flag before finishing, and the slide-down exit transition is applied
		// after super.finish().
		hasExitAnimi=true;
		super.finish();
		this.overridePendingTransition(R.drawable.aishou_upset_down_out, R.drawable.aishou_upset_down_out1);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Each tab case highlights its own line drawable and pink label and resets the other two
		// to yellow and brown before swapping the list.
		case R.id.ll_upset_alert:
			type=0;
			ivAlert.setBackgroundResource(R.drawable.red_h_line);
			ivComeon.setBackgroundResource(R.drawable.yellow_h_line);
			ivUpset.setBackgroundResource(R.drawable.yellow_h_line);
			tvAlert.setTextColor(pink);
			tvComeon.setTextColor(brown);
			tvUpset.setTextColor(brown);
			switchCache();
			break;
		case R.id.iv_upset_menushow:
			this.finish();
			break;
		case R.id.ll_upset_comeon:
			type=1;
			ivAlert.setBackgroundResource(R.drawable.yellow_h_line);
			ivComeon.setBackgroundResource(R.drawable.red_h_line);
			ivUpset.setBackgroundResource(R.drawable.yellow_h_line);
			tvAlert.setTextColor(brown);
			tvComeon.setTextColor(pink);
			tvUpset.setTextColor(brown);
			switchCache();
			break;
		case R.id.ll_upset_upset:
			type=2;
			ivAlert.setBackgroundResource(R.drawable.yellow_h_line);
			ivComeon.setBackgroundResource(R.drawable.yellow_h_line);
			ivUpset.setBackgroundResource(R.drawable.red_h_line);
			tvAlert.setTextColor(brown);
			tvComeon.setTextColor(brown);
			tvUpset.setTextColor(pink);
			switchCache();
			break;
		case R.id.ll_upset_bottom_indentify:
			// Passes the current tab index, so SendUpsetActivity receives 0, 1 or 2 matching the
			// visible list.
			SendUpsetActivity.lauchSelft(this, type,suid);
			this.finish();
			break;
		}
	}

	/**
	 * Only swaps the reference the adapter reads. A type outside 0 to 2 leaves the current list in
	 * place.
	 */
	private void switchCache() {
		switch(type)
		{
		case 0:
			adapter.setList(alertDatas);
			break;
		case 1:
			adapter.setList(comeonDatas);
			break;
		case 2:
			adapter.setList(upsetDatas);
			break;
		}
	}

	 protected void onStart() 
     {
      // The enter transition is applied only while doAnimi is still false; setting it true
      // afterwards keeps later restarts from replaying it.
      if(!doAnimi)
      {
       this.overridePendingTransition(R.drawable.aishou_upset_down_in, R.drawable.aishou_upset_down_out1);
      }
      doAnimi=true;
         super.onStart();
     }

	/**
	 * getItem returns null only when the adapter has no list. The toast and finish still run in
	 * that case, even though nothing was sent.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Object obj=adapter.getItem(arg2);
		if(obj!=null)
		{
			UpsetModel um=(UpsetModel) obj;
			ProtocolTweetSend.ActionTweetSend(getApplicationContext(), suid, um.info, null, null,null);
		}
		showToast("你的心意已传达！");
		this.finish();
	}
	
	/**
	 * Reads the activity's lists directly rather than copies, so removals here change alertDatas,
	 * comeonDatas or upsetDatas themselves until the next getCache.
	 */
	class UpsetAapter extends BaseAdapter
	{
		private ArrayList<UpsetModel> datas=null;
		public UpsetAapter(ArrayList<UpsetModel> datas)
		{
			this.datas=datas;
		}
		
		public void setList(ArrayList<UpsetModel> datas)
		{
			this.datas=datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas!=null?datas.size():0;
		}

		@Override
		public Object getItem(int position) {
			return datas!=null?datas.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder. The delete listener is re-attached on each bind so
		 * that it captures this row's model, not the one the recycled view showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_upset, null);
				holder=new ViewHolder();
				holder.tvInfo=(TextView) convertView.findViewById(R.id.tv_upset_info);
				holder.ivDelete=(LinearLayout) convertView.findViewById(R.id.iv_upset_delete);
				convertView.setTag(holder);
				holder.tvInfo.setText("");
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
				holder.tvInfo.setText("");
			}
			final UpsetModel um=datas.get(position);
			holder.tvInfo.setText(um.info);
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes from the database first, then from the in-memory list the adapter
					// shares with the activity, then redraws.
					UpsetDBManager.getInstance().delete(um);
					datas.remove(um);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's text view and delete area so they are looked up once per inflated view.
	 */
	class ViewHolder
	{
		TextView tvInfo=null;
		LinearLayout ivDelete=null;
	}
}
