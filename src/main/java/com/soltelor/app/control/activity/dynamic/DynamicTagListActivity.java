/*
 * Shows the available tags in a grid, loaded once when the screen is created. Tapping a tag name
 * opens DynamicTagDetailActivity with that tag's id and name. A successful request fills the inner
 * adapter, which replaces its rows on a fresh load and redraws the grid.
 */
package com.soltelor.app.control.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.dynamic.DynamicTagListBean;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 动态 标签列表
 *
 * ClassName DynamicTagListActivity
 *
 */
public class DynamicTagListActivity extends BaseActivity {
	private Context context = DynamicTagListActivity.this;
	private GridView gv_dynamicTag;
	private DynamicTagAdapter dynamicTagAdapter;
	//  标签列表需要下一页的ID
	private int index = 0;

	/**
	 * The context must be an Activity, since it is cast to apply the slide transition.
	 */
	public static void lunch(Context context) {
		Intent intent = new Intent(context, DynamicTagListActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_tag_list);
		initView();
		getDynamicTagList();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv_dynamicTag = (GridView) findViewById(R.id.gv_dynamicTag);
		dynamicTagAdapter = new DynamicTagAdapter(this);
		gv_dynamicTag.setAdapter(dynamicTagAdapter);
	}

	/**
	 * 获取可用的 标签列表
	 */
	private void getDynamicTagList() {
		// index is the paging value sent to the service. It starts at 0, and getDynamicTagList is
		// called only from onCreate, so the request sends 0.
		DynamicService.getInstance().getDynamicTagList(context, index, new NetUtils.ILoadingListener() {
			@Override
			public void onLoadingNoNetWork() {
			}
			@Override
			public void onLoadingStart() {
				showLoadingDialog();
			}
			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if (statusCode == 200 && response != null) {
					LogUtils.d("--->getDynamicTagList res " + response);
					try {
						DynamicTagListBean dynamicTagListBean = FastJsonUitls.parseJsonToBean(response + "", DynamicTagListBean.class);
						if (dynamicTagListBean != null && dynamicTagListBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
							// An empty or missing list leaves the grid as it was. Otherwise
							// setData with true replaces the rows shown.
							if (dynamicTagListBean.getResult() != null && dynamicTagListBean.getResult().getList() != null && dynamicTagListBean.getResult().getList().size() > 0) {
								dynamicTagAdapter.setData(dynamicTagListBean.getResult().getList(), true);
								if (dynamicTagListBean.getResult().getNext() == 1) {
									index = dynamicTagListBean.getResult().getNext();
								}
							}
						}
					} catch (Exception e) {
						// A parse failure is printed, and the grid keeps its current rows.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				LogUtils.d("----->erro:" + statusCode + "   " + e);
			}
			@Override
			public void onLoadingFinish() {
				dismissLoadingDialog();
			}
		});
	}

	class DynamicTagAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DynamicTagAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * The adapter owns this list, and setData is the only method that changes it. Each change
		 * calls notifyDataSetChanged so the grid redraws.
		 */
		private List<DynamicTagListBean.DynamicTagItem> dynamicTagList = new ArrayList<DynamicTagListBean.DynamicTagItem>();

		/**
		 * With isFresh true the old rows are cleared first; with false the items are appended.
		 * items must not be null, because addAll would throw.
		 */
		public void setData(List<DynamicTagListBean.DynamicTagItem> items, boolean isFresh) {
			if (isFresh) {
				dynamicTagList.clear();
			}
			dynamicTagList.addAll(items);
			notifyDataSetChanged();

		}

		public int getCount() {
			return dynamicTagList.size();
		}

		public Object getItem(int i) {
			return dynamicTagList.get(i);
		}

		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			// Rows are recycled: a new view and holder are built only when convertView is null.
			// Otherwise the holder stored in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_dynamic_tag_list, null);
				holder.tv_dynamic_tag_name = (TextView) convertView.findViewById(R.id.tv_dynamic_tag_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DynamicTagListBean.DynamicTagItem dynamicTagItem = dynamicTagList.get(position);
			holder.tv_dynamic_tag_name.setText(dynamicTagItem.getName());
			// The listener is set again on each bind, so a recycled row opens the tag it now
			// shows, not the one it showed before.
			holder.tv_dynamic_tag_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicTagDetailActivity.lunch(context,dynamicTagItem.getId(),dynamicTagItem.getName());
				}
			});

			return convertView;
		}

		/**
		 * Caches the text view so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			TextView tv_dynamic_tag_name;
		}
	}
}
