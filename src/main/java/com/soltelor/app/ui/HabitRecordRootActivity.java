/*
 * Shows the habits picked in the shared profile as a multiple-choice list, lets the user tick or
 * untick each one, and on confirmation writes today's result back to the profile and the habit
 * database. onCreate reads the profile from the ToolsDataManager singleton and fills mListData
 * with the habits whose mResult flag is "1", all checked at first. Item clicks flip a record's
 * mChecked flag. The commit button picks a dialog message from changedCount(), and only the
 * dialog's sure callback runs saveViewData() and logs the statistic. A separate text link opens
 * HabitRecordActivity to show past records.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.habbit.HabbitModel;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey.AnswerItem;
import com.soltelor.app.model.db.HabbitDBManager;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class HabitRecordRootActivity extends BaseActivity
{
	/* LOG TAG */
	private final String Tag = HabitRecordRootActivity.class.getSimpleName();
	
	/* owner activity */
	private Context		mContext	= null;	
	
	/* habit list view & adapter */			
	private  ListView mHabitListView = null;
	private  SurveryListViewAdapter mHabitListAdapter = null;
	private  DataQuestionnaireSurvey mHabitListParent = null;
	private  ArrayList<AnswerItem> mListData = null;
	
	/* widgets */
	private TextView tvMetion = null;
	private Button llCommit = null;
	private TextView tvWatch = null;
	
	/** lauch activity */
	public static void
	lauch( Context ctx )
	{
		Intent 	intent = new Intent();
		intent.setClass( ctx, HabitRecordRootActivity.class );
		ctx.startActivity( intent );
	}//lauch()
	
	@Override
	protected void 
	onCreate(Bundle savedInstanceState) 
	{
		super.onCreate ( savedInstanceState );
		requestWindowFeature ( Window.FEATURE_NO_TITLE );
		setContentView ( R.layout.activity_habit_record_root );
		
		mContext = this;		
		
		DataMeProfile userinfo = ToolsDataManager.getInstance ().getMeProfile ();
		//load habit list
		ArrayList<String> habbitGroup = new ArrayList<String> ();
		ArrayList<ArrayList<String>> habbitChildrens = new ArrayList<ArrayList<String>> ();
		// Entries with an empty key are skipped. Each value is split on the pipe, which is escaped
		// because split takes a regex, and the habit names at positions marked "1" are collected:
		// a value "1|0|1" yields habits 0 and 2.
		for (Map.Entry<String, String> entry : userinfo.mProgramlist.entrySet ())
		{
			if (!entry.getKey ().isEmpty ())
			{
				habbitGroup.add ( entry.getKey () );
				String[] strarr = entry.getValue ().split ( "\\|" );
				ArrayList<String> a = new ArrayList<String> ();
				for (int i = 0; i < strarr.length; ++i){					
					if ( strarr[i].equals ( "1" ) ) {
						a.add ( userinfo.mHabitlist.get ( i ) );
					}
				}
				habbitChildrens.add ( a );
			}
		}
			
		//init habit list view 
		mHabitListView = ( ListView ) findViewById ( R.id.header_list_btn_list_listview );		
		mHabitListView.setItemsCanFocus ( false );
		mHabitListView.setChoiceMode ( ListView.CHOICE_MODE_MULTIPLE );
		
		mListData = new ArrayList<AnswerItem> ();
		for (int i = 0; i < userinfo.mHabitlist.size(); i++ ){
			// mResult is indexed in step with mHabitlist, so it must be at least as long; only
			// habits flagged "1" are listed, and each starts checked.
			if ( userinfo.mResult[i].equals (  "1" ) ) {

				mHabitListParent = new DataQuestionnaireSurvey ();
				AnswerItem is = mHabitListParent.new AnswerItem ();
				is.mChecked = true;
				is.mText = userinfo.mHabitlist.get ( i );				
				mListData.add ( is );
			}
		}
				
		mHabitListAdapter = new SurveryListViewAdapter( mContext, null, mListData );
		mHabitListView.setAdapter( mHabitListAdapter );
		
		mHabitListView.setOnItemClickListener( new OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Tapping a row toggles the record the adapter returns for that position, then
				// asks the adapter to redraw so the row's check mark follows.
				AnswerItem wkRecord = ( AnswerItem )mHabitListAdapter.getItem( arg2 );
				if( wkRecord != null )
				{
					wkRecord.mChecked = !wkRecord.mChecked;
					mHabitListAdapter.notifyDataSetChanged ();
				}
			}
		});
		
		// 问题提示文字		
		tvMetion = ( TextView )findViewById( R.id.list_header_question_text );		
		tvMetion.setText ( "改变不良习惯,是你成功的关键!你今天做到了么?" );
		
		// 确认		
		llCommit = ( Button )findViewById( R.id.header_list_btn_btn_field );
		llCommit.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{	
				// With 3 items, 3 checked gives dialog_message_1, 0 checked gives
				// dialog_message_0, and 1 or 2 give dialog_message_2. An empty list has change 0
				// equal to size 0, so the first branch wins and message_1 is shown.
				int change = changedCount();
				String txt = mContext.getString( R.string.dialog_message_2 );
				if (change == mListData.size ()) {
					txt = mContext.getString( R.string.dialog_message_1 );
				}else if ( change == 0 ) {
					txt = mContext.getString( R.string.dialog_message_0 );
				}
						
				new CustomTipsSureCancelDialog(
						mContext, 
						CustomTipsSureCancelDialog.TYPE.TipsType_HabitRecord,
						txt,
						new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack()
						{
							@Override
							public void
							onCustomTipsDialogSureCallBack( TYPE dialogType )
							{		
								// 保存数据							
								saveViewData();	
								// The save and the statistic run only when the user confirms;
								// cancel does nothing.
								Staticstics.habbitRecord( getApplicationContext() );
							}

							@Override
							public void
							onCustomTipsDialogCancelCallBack( TYPE dialogType ){}
						}).show();
			}
		});	
		
		//已经记录过的观察
		tvWatch = ( TextView )findViewById( R.id.tv_watch_habbit );
		tvWatch.setOnClickListener ( new OnClickListener()
		{			
			@Override
			public void
			onClick( View v )
			{				
				// Opens the screen for habits already recorded and logs that visit.
				Intent intent = new Intent();
				intent.setClass( mContext, HabitRecordActivity.class );
				startActivity( intent );	
				
				Staticstics.habbitWatchRecord( getApplicationContext() );
			}
		});	
	}//onCreate()
	
	private void
	saveViewData()
	{
		try
		{
			// Every slot is reset to "0" first, so habits not shown in the list end up unchecked
			// in the stored result.
			DataMeProfile userinfo = ToolsDataManager.getInstance ().getMeProfile ();
			//先全部清零
			for (int i = 0; i < userinfo.mHabit.length; i++)
				userinfo.mHabit[i] = "0";

			for (int i = 0; i < mListData.size(); i++)
			{
				String str = mListData.get ( i ).mText;
				for (int k = 0; k < userinfo.mHabitlist.size(); k++)
				{
					//对于在习惯列表里的,把它的check复制进去
					if (str.equals ( userinfo.mHabitlist.get ( k ) ) )
					{
						if(mListData.get ( i ).mChecked){
							userinfo.mHabit [k] = "1";
						}else {
							userinfo.mHabit [k] = "0";
						}
					}
				}
			}
			// Program-list keys use this year-month-day pattern with CJK separators; the same
			// formatter parses the keys and builds today's key.
			SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy年MM月dd日" );
			for (Map.Entry<String, String> entry : userinfo.mProgramlist.entrySet ())
			{
				if (!entry.getKey ().isEmpty ())
				{
					Date dt = formatter.parse ( entry.getKey () );
					DateUtils.isToday ( dt.getTime () );
				}
			}
			// Today's key replaces any entry already saved for today, so saving twice on one day
			// keeps only the last result.
			Date curDate = new Date(System.currentTimeMillis()); 
			String str = formatter.format(curDate);
			userinfo.mProgramlist.put ( str, HConst.FormatStringResult ( userinfo.mHabit ) );	
			ToolsDataManager.getInstance ().SaveEx ();
			
			HabbitModel hm = new HabbitModel ();
			// uid stays 0 when the config has no uid; a non-numeric uid makes parseInt throw.
			int uid = 0;
			String uidStr = InitAppManager.getInstance ( mContext ).getSolteLorSysConfig().getUid ();
			if ( !TextUtils.isEmpty ( uidStr ) ) {
				uid = Integer.parseInt ( uidStr );
			}
			hm.uid = uid;
			hm.time = str;
			hm.list = HConst.FormatStringResult ( userinfo.mHabit );
			// The database row uses the same date string and flag string as the profile entry just
			// saved.
			HabbitDBManager.getInstance ().insertOrUpdateHabbit ( hm );
		}catch (Exception e){
			// Any exception, such as a key that does not match the date pattern, ends the save at
			// that step; steps after it do not run, while mHabit may already hold the new flags.
			e.printStackTrace ();
		}
					
	}
	
	// 获取选中的条数
	private int
	changedCount()
	{
		// Counts checked rows in mListData; the commit button compares this with the list size.
		int ret = 0;
		for (int i = 0; i < mListData.size(); i++)
			if (mListData.get ( i ).mChecked)
				ret++;
		
		return ret;		
	}
}//HabitRecordRootActivity
