/*
 * Turns a list of questionnaire answer items into ListView rows, each with a numbered icon and a
 * checkable text line. getView inflates the row layout when no recycled view is given. It then
 * picks a checked or unchecked number icon from the row's position and copies the item's mChecked
 * flag and mText onto the CheckedTextView. The adapter keeps the list reference it was given, so
 * callers that change that list see the rows change after notifyDataSetChanged.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey;

import java.util.ArrayList;

public class SurveryListViewAdapter extends BaseAdapter
{
	private LayoutInflater inflager = null;
	private ArrayList<DataQuestionnaireSurvey.AnswerItem> list = null;

	public SurveryListViewAdapter(Context context, Handler handler, ArrayList<DataQuestionnaireSurvey.AnswerItem> list)
	{
		super();
		// A context is required because the inflater comes from it. A null list is rejected here,
		// even though setListData later accepts one.
		if(list == null || context == null)
		{
			throw new IllegalArgumentException("参数不能为null");
		}

		this.inflager = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}
	
	/**
	 * Unlike the constructor, this accepts null, which getCount treats as an empty list. It does not
	 * notify, so call notifyDataSetChanged afterwards for the rows to redraw.
	 */
	public void setListData(ArrayList<DataQuestionnaireSurvey.AnswerItem> list)
	{
		this.list = list;
	}

	// 返回ListView的数据项条数
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		// The row position is the id, so ids follow the position and not the item when the list
		// changes.
		return position;
	}

	// 当ListView中的每一项现实的UI界面
	// convertView：当前正在显示的
	// position：当前position

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated with no parent, so the row is not attached here; the ListView attaches the
			// returned view.
			convertView = inflager.inflate(R.layout.survery_list_item, null);
		}

		// With no items, the inflated row is returned without any binding.
		if (list == null || list.size() == 0)
			return convertView;

		ImageView numView = (ImageView) convertView.findViewById(R.id.survery_listitem_num_icon);
		CheckedTextView checkTextView = (CheckedTextView) convertView.findViewById(R.id.survery_listitem_checktext);
		DataQuestionnaireSurvey.AnswerItem model = list.get(position);
		// Checked answers use the "y" icon set from getNumCheckedIconId, and unchecked ones use
		// the "n" set from getNumIconId, both chosen by row position.
		if (model.mChecked == true)
		{
			numView.setImageResource(getNumCheckedIconId(position));
		}
		else
		{
			numView.setImageResource(getNumIconId(position));
		}
		checkTextView.setChecked(model.mChecked);
		checkTextView.setText(model.mText);
		return convertView;
	}

	private int getNumIconId(int aIndex)
	{
		// Positions 0 to 11 map to the icons numbered 1 to 12, so position 3 gives ic_num_n_4. Any
		// other position leaves the -1 default, so position 12 returns -1.
		int result = -1;
		switch (aIndex)
		{
		case 0:
			result = R.drawable.ic_num_n_1;
			break;
		case 1:
			result = R.drawable.ic_num_n_2;
			break;
		case 2:
			result = R.drawable.ic_num_n_3;
			break;
		case 3:
			result = R.drawable.ic_num_n_4;
			break;
		case 4:
			result = R.drawable.ic_num_n_5;
			break;
		case 5:
			result = R.drawable.ic_num_n_6;
			break;
		case 6:
			result = R.drawable.ic_num_n_7;
			break;
		case 7:
			result = R.drawable.ic_num_n_8;
			break;
		case 8:
			result = R.drawable.ic_num_n_9;
			break;
		case 9:
			result = R.drawable.ic_num_n_10;
			break;
		case 10:
			result = R.drawable.ic_num_n_11;
			break;
		case 11:
			result = R.drawable.ic_num_n_12;
			break;
		default:
			break;
		}
		return result;
	}

	private int getNumCheckedIconId(int aIndex)
	{
		// This uses the same 0 to 11 mapping as getNumIconId but with the checked icons, so
		// position 0 gives ic_num_y_1. Positions outside that range return -1.
		int result = -1;
		switch (aIndex)
		{
		case 0:
			result = R.drawable.ic_num_y_1;
			break;
		case 1:
			result = R.drawable.ic_num_y_2;
			break;
		case 2:
			result = R.drawable.ic_num_y_3;
			break;
		case 3:
			result = R.drawable.ic_num_y_4;
			break;
		case 4:
			result = R.drawable.ic_num_y_5;
			break;
		case 5:
			result = R.drawable.ic_num_y_6;
			break;
		case 6:
			result = R.drawable.ic_num_y_7;
			break;
		case 7:
			result = R.drawable.ic_num_y_8;
			break;
		case 8:
			result = R.drawable.ic_num_y_9;
			break;
		case 9:
			result = R.drawable.ic_num_y_10;
			break;
		case 10:
			result = R.drawable.ic_num_y_11;
			break;
		case 11:
			result = R.drawable.ic_num_y_12;
			break;
		default:
			break;
		}
		return result;
	}

}
