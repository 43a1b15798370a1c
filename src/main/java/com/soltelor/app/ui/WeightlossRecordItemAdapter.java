/*
 * Shows a list of WeightModel records as rows with the date, the weight in KG and the change from
 * the entry that follows it in the list, marked by an up or down arrow. getView reuses rows
 * through the ViewHolder in the view's tag and clears their fields before filling them.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.db.model.WeightModel;

import java.util.List;

public class WeightlossRecordItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WeightModel> mData;

	public WeightlossRecordItemAdapter(Context context,
			List<WeightModel> data) {
		mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		// Reads mData directly, so the list passed in must not be null.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data the recycled view, possibly null, is returned unchanged.
		if (mData == null || mData.size() == 0) {
			return convertView;
		}

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.weightloss_record_item,
					null);
			viewHolder.timeField = (TextView) convertView
					.findViewById(R.id.weightloss_record_item_time_field);
			viewHolder.weightField = (TextView) convertView
					.findViewById(R.id.weightloss_record_item_weight_field);
			viewHolder.weightCurveField = (TextView) convertView
					.findViewById(R.id.weightloss_record_item_curve_field);
			viewHolder.arrField = (ImageView) convertView.findViewById(R.id.weightloss_record_item_curve_arrow);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.timeField.setText("");
			viewHolder.weightField.setText("");
			viewHolder.weightCurveField.setText("");
			// The arrow starts hidden and is shown again only when a change is computed.
			viewHolder.arrField.setVisibility(View.INVISIBLE);
		}

		WeightModel info = mData.get(position);
		viewHolder.timeField.setText(info.month + 0 + "月" + info.day + "日");
		viewHolder.weightField.setText(info.weight + "KG");
		// The last entry has no following record to compare with, so it gets no change text and no
		// arrow.
		if(position != mData.size() - 1){
			WeightModel preinfo = mData.get(position + 1);
			// The change is this weight minus the next entry's, so 70.5 against 71.0 gives -0.5,
			// shown as "-0.5KG" with a down arrow. The text is rounded to one decimal in the
			// default locale, while the arrow uses the unrounded value, so a change of 0.03 shows
			// "0.0KG" with an up arrow.
			double result = info.weight - preinfo.weight;
			viewHolder.weightCurveField.setText(String.format("%1$.1f", result)+ "KG");
			viewHolder.arrField.setVisibility(View.VISIBLE);
			if(result > 0){
				viewHolder.arrField.setImageResource(R.drawable.ic_weight_up_arrow);
			}else if(result < 0){
				viewHolder.arrField.setImageResource(R.drawable.ic_weight_down_arrow);
			}else{
				// Equal weights show "0.0KG" and no arrow.
				viewHolder.arrField.setVisibility(View.INVISIBLE);
			}
		}else{
			viewHolder.arrField.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView timeField = null;
		TextView weightField = null;
		TextView weightCurveField = null;
		ImageView arrField = null;
	}

}
