/*
 * Shows one group's weight records for a seven-day range as a horizontal list, one item per
 * member, with a cell for each weekday. The range is set by a week offset, inteval, plus a day
 * offset, startIndex; the week buttons change inteval, recompute the two dates in displayDate,
 * refresh the title and ask ProtocolGroupWeekWeightGet for that range. Both week buttons are
 * disabled while a request runs, and the callbacks re-enable them through refreshUi, keeping
 * "next" off while the offset is 0. The adapter reads weekWeightDatas directly, so the list is
 * cleared and notified before each fetch and refilled when the response arrives.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupWeekWeightModel;
import com.soltelor.app.model.protocol.ProtocolGroupWeekWeightGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.HorizontalListView;
import com.soltelor.app.ui.view.MarqueeTextView;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 小组7日减重情况
 * 
 */
public class ActivityGroupWeightlossRecord extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Index 0 holds the range's start date and index 1 the end date six days later; both go to the
	 * server and into the title.
	 */
	private String[] displayDate = null;
	/**
	 * Text colour for a recorded day whose loss flag is set.
	 */
	private int greenColor = Color.argb(255, 	41, 195, 132);
	/**
	 * A light red (255, 140, 140). It is used for a recorded day that is not a loss.
	 */
	private int lightRedColor = Color.argb(255, 255, 140, 140);
	/**
	 * Text colour for the "-" shown on a day that has arrived but has no record.
	 */
	private int greyColor = Color.argb(255, 	128, 128, 128);
	private ImageView ibtnLastWeek = null;
	private ImageView ibtnNextWeek = null;
	private TextView tvDate = null;
	/**
	 * Week offset from the current week: 0 is this week and -1 the one before. It starts at 0,
	 * only "last week" lowers it, and "next week" raises it only while it is nonzero, so it never
	 * goes above 0.
	 */
	private int inteval = 0;// 时间偏移量
	/**
	 * Day offset handed to DateFormatUtil.getDate together with inteval * 7; with inteval -2 the
	 * range runs from getDate(startIndex - 14) to getDate(startIndex - 8).
	 */
	private int startIndex = 0;// 本周一
	/**
	 * Read from the "gid" extra that LaunchSelf writes; it is 0 if the extra is absent.
	 */
	private int gid = 0;

	private HorizontalListView hlvContainer = null;
	private WeekWeightAdapter weightAdapter = null;

	/**
	 * Backing list for the adapter; it is changed only in the click handler and in runnables
	 * posted to refreshUi, each followed by notifyDataSetChanged.
	 */
	private ArrayList<GroupWeekWeightModel> weekWeightDatas = new ArrayList<GroupWeekWeightModel>();

	/**
	 * Shown when the server callback delivers a null list; an empty non-null list shows no toast.
	 */
	public static final String NO_RECORD_WEIGHT = "本周还没有人记录体重哦";

	/**
	 * 开启此界面
	 * 
	 * @param context
	 * @param gid小组id
	 */
	public static void LaunchSelf(Context context, int gid) {
		// The context is cast to Activity for the transition, so callers must pass an Activity or
		// the cast throws.
		Intent intent = new Intent();
		intent.putExtra("gid", gid);
		intent.setClass(context, ActivityGroupWeightlossRecord.class);
		context.startActivity(intent);

		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_weightloss_record);

		hlvContainer = (HorizontalListView) findViewById(R.id.hlv_container);
		ibtnLastWeek = (ImageView) findViewById(R.id.ibtn_week_weight_lastweek);
		ibtnLastWeek.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		ibtnNextWeek = (ImageView) findViewById(R.id.ibtn_week_weight_nextweek);
		ibtnNextWeek.setOnClickListener(this);
		tvDate = (TextView) findViewById(R.id.tv_week_weight_date);

		// 获取日历数据
		displayDate = DateFormatUtil.getCurrentWeekByWeekDay();// 获取本周周一，周日
		startIndex = DateFormatUtil.getWeekDayIndex();// 周一的偏移量
		setDisplayDate();// 设置标题中的日期范围

		gid = getIntent().getIntExtra("gid", 0);

		// 设置数据源
		weightAdapter = new WeekWeightAdapter();
		hlvContainer.setAdapter(weightAdapter);

		boolean isNeedFilter = DateFormatUtil.isCurrentWeek(displayDate[0]);// 是否需要过滤时间
		// The first fetch always covers the current week, because inteval is still 0 here.
		getDatas(isNeedFilter);

		hlvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.d("pos:" + position);

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ibtn_week_weight_lastweek:// 上一周的数据
			ibtnNextWeek.setEnabled(false);// 网络同步数据过程中，上一周，下一周锁死
			ibtnLastWeek.setEnabled(false);
			weekWeightDatas.clear();// 清空原有数据
			weightAdapter.notifyDataSetChanged();// 通知UI清除
			// -----------解析时间-----------------------------
			inteval--;
			// 日期变化
			displayDate[0] = DateFormatUtil.getDate(inteval * 7 + startIndex);
			displayDate[1] = DateFormatUtil.getDate(inteval * 7 + startIndex
					+ 6);
			setDisplayDate();
			boolean isNeedFilter = DateFormatUtil.isCurrentWeek(displayDate[0]);
			getDatas(isNeedFilter);
			break;
		case R.id.ibtn_week_weight_nextweek:// 下一周的数据
			ibtnNextWeek.setEnabled(false);// 网络同步数据过程中，上一周，下一周锁死
			ibtnLastWeek.setEnabled(false);
			weekWeightDatas.clear();// 清空原有数据
			weightAdapter.notifyDataSetChanged();// 通知UI清除
			// At offset 0 the offset is not changed, so the same range is recomputed and requested
			// again; otherwise it moves one week toward the current week.
			if (inteval == 0) {
				ibtnNextWeek.setEnabled(false);
			} else {
				inteval++;
			}
			displayDate[0] = DateFormatUtil.getDate(inteval * 7 + startIndex);
			displayDate[1] = DateFormatUtil.getDate(inteval * 7 + startIndex
					+ 6);
			DateFormatUtil.dateParseToWeek(displayDate[0]);
			DateFormatUtil.dateParseToWeek(displayDate[1]);

			setDisplayDate();
			boolean needFilter = DateFormatUtil.isCurrentWeek(displayDate[0]);
			getDatas(needFilter);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求网络数据
	 */
	private void getDatas(boolean needFilter) {
		getDatasFromNet();
	}

	/**
	 * 服务器同步数据
	 */
	private void getDatasFromNet() {
		// Both callbacks dismiss this dialog, so it closes on success and on error alike.
		this.showLoadingDialog();
		ProtocolGroupWeekWeightGet.getGroupWeekWeight(getApplicationContext(),
				gid, displayDate[0], displayDate[1],
				new ProtocolGroupWeekWeightGet.GroupWeekWeightListener() {

					@Override
					public void onFinish(ArrayList<GroupWeekWeightModel> gwwms) {
						// All list and view changes are posted through refreshUi instead of
						// running directly inside the callback.
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								// Clearing again makes the list hold only this response, whatever
								// was added after the clear in onClick.
								weekWeightDatas.clear();
								if (gwwms != null) {
									weekWeightDatas.addAll(gwwms);// 显示数据
								} else {
									showToast(NO_RECORD_WEIGHT);
								}
								ibtnLastWeek.setEnabled(true);
								// The offset cannot rise above 0, so "next" stays off for the
								// current week and on for any earlier week.
								if (inteval == 0) {// 当前时间，不允查看下一周
									ibtnNextWeek.setEnabled(false);
								} else {
									ibtnNextWeek.setEnabled(true);
								}
								weightAdapter.notifyDataSetChanged();
							}

						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// On error the list keeps the state the click left it in, cleared before
						// the request, so the screen stays empty apart from the re-enabled
						// buttons.
						handleError(errorCode, errorMsg);
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								ibtnLastWeek.setEnabled(true);
								if (inteval == 0) {
									ibtnNextWeek.setEnabled(false);
								} else {
									ibtnNextWeek.setEnabled(true);
								}
							}
						});
					}
				});
	}

	private void setDisplayDate() {
		// Each dash in both dates becomes a dot, and the two dates are joined with " - ".
		tvDate.setText(displayDate[0].replace("-", ".") + " - "
				+ displayDate[1].replace("-", "."));
	}

	/**
	 * The row count and the row data both come from weekWeightDatas, so callers must call
	 * notifyDataSetChanged after every change to that list.
	 */
	class WeekWeightAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return weekWeightDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return weekWeightDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder = null;
			// A new row is inflated once and its views are cached in a Viewholder stored as the
			// tag; a recycled row reuses them and first blanks every text field so no old values
			// show.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_week_weight, null);
				holder = new Viewholder();
				holder.ivHeader = (ImageView) convertView
						.findViewById(R.id.iv_week_weight_head);
				holder.tvInitWeight = (TextView) convertView
						.findViewById(R.id.tv_week_weight_init);
				holder.tvTargetWeight = (TextView) convertView
						.findViewById(R.id.tv_week_weight_target);
				holder.tvSunday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_sunday);
				holder.tvMonday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_monday);
				holder.tvTuesday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_tuesday);
				holder.tvWednesday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_wednesday);
				holder.tvThursday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_thursday);
				holder.tvFriday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_friday);
				holder.tvSaturday = (TextView) convertView
						.findViewById(R.id.tv_week_weight_saturday);
				holder.tvNickname = (MarqueeTextView) convertView
						.findViewById(R.id.tv_week_weight_nickname);
				holder.llSunday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_sunday);
				holder.llMonday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_monday);
				holder.llTuesday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_tuesday);
				holder.llWednesday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_wednesday);
				holder.llThursday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_thursday);
				holder.llFriday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_friday);
				holder.llSaturday = (LinearLayout) convertView
						.findViewById(R.id.ll_week_weight_saturday);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
				holder.tvInitWeight.setText("");
				holder.tvTargetWeight.setText("");
				holder.tvNickname.setText("");
				holder.tvSunday.setText("");
				holder.tvMonday.setText("");
				holder.tvTuesday.setText("");
				holder.tvWednesday.setText("");
				holder.tvThursday.setText("");
				holder.tvFriday.setText("");
				holder.tvSaturday.setText("");
			}
			final GroupWeekWeightModel gwwm = weekWeightDatas.get(position);
			holder.tvInitWeight.setText(GroupWeekWeightModel
					.getString4Display(gwwm.initWeight));
			holder.tvTargetWeight.setText(GroupWeekWeightModel
					.getString4Display(gwwm.targetWeight));
			holder.tvNickname.setText(gwwm.nickName);

			// Each call fills one weekday cell independently, so their order does not matter; the
			// model field is named firday.
			setValues(holder.llFriday, holder.tvFriday, gwwm.firday);
			setValues(holder.llMonday, holder.tvMonday, gwwm.monday);
			setValues(holder.llSaturday, holder.tvSaturday, gwwm.saturday);
			setValues(holder.llSunday, holder.tvSunday, gwwm.sunday);
			setValues(holder.llThursday, holder.tvThursday, gwwm.thursday);
			setValues(holder.llTuesday, holder.tvTuesday, gwwm.tuesday);
			setValues(holder.llWednesday, holder.tvWednesday, gwwm.wednesday);

			// With an empty URL, null is passed instead, so a recycled row still gets a
			// displayImage call with the same default options.
			if (!TextUtils.isEmpty(gwwm.headUrl)) {
				LogUtils.d("gwwm.headUrl:" + gwwm.headUrl);
				ImageLoader.getInstance().displayImage(gwwm.headUrl,
						holder.ivHeader, soltelorApplication.userDefaultOptions);
			} else {
				ImageLoader.getInstance().displayImage(null,
						holder.ivHeader, soltelorApplication.userDefaultOptions);
			}

			// 头像点击
			holder.ivHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserHomePageActivity.lauchSelf(ActivityGroupWeightlossRecord.this, gwwm.uid, gwwm.nickName);
				}
			});
			return convertView;
		}

		/**
		 * A cell has three states: a day not yet reached stays blank, a reached day with no record
		 * shows a grey "-", and a recorded day shows its weight in green when loss is set or light
		 * red otherwise. data must not be null. The blank case changes only the text, so the
		 * colour from an earlier bind stays.
		 */
		private void setValues(LinearLayout bg, TextView tv,
				GroupWeekWeightModel.AishouWeight data) {
			if (data.arrive) {
				if (data.has) {
					if (data.loss) {
						tv.setText(data.weight4Display);
						tv.setTextColor(greenColor);
					} else {
						tv.setText(data.weight4Display);
						tv.setTextColor(lightRedColor);
					}
				} else {
					tv.setText("-");
					tv.setTextColor(greyColor);
				}
			} else {
				tv.setText("");
			}
		}

		/**
		 * Holds the inflated child views of one row so that getView skips repeated findViewById
		 * calls on recycled rows.
		 */
		class Viewholder {
			public ImageView ivHeader = null;
			public TextView tvInitWeight = null;
			public TextView tvTargetWeight = null;
			public TextView tvSunday = null;
			public TextView tvMonday = null;
			public TextView tvTuesday = null;
			public TextView tvWednesday = null;
			public TextView tvThursday = null;
			public TextView tvFriday = null;
			public TextView tvSaturday = null;

			public MarqueeTextView tvNickname = null;
			public LinearLayout llSunday = null;
			public LinearLayout llMonday = null;
			public LinearLayout llTuesday = null;
			public LinearLayout llWednesday = null;
			public LinearLayout llThursday = null;
			public LinearLayout llFriday = null;
			public LinearLayout llSaturday = null;
		}
	}
}
