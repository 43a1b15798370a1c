/*
 * Shows an introduction pager of four full-screen images with a row of radio buttons as the page
 * indicator. onCreate builds the image pages and radio items in the same loop, so page i and radio
 * child i match, which onPageSelected relies on when it moves the check from mCurrentPageIndex to
 * the new page. Each page shown is reported to Staticstics with a one-based page number. Reaching
 * the last page schedules the main tab screen after one second and finish() after two. Moving back
 * to an earlier page cancels both through refreshUi.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltelor.app.R;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进入程序的说明界面
 */
public class IntroduceActivity extends BaseActivity
{	
	/* LOG */
	private final String Tag = IntroduceActivity.class.getSimpleName();
	
	/** 当前的activity上下文 */
	private Context		mContext			= null;			
	
	/** 可以左右滚动的viewpager */
	protected ViewPager	mViewPager			= null;
	
	/** pager元素列表 */
	protected List<View>	mListViews			= null;
	
	/** 开启app的imageview */
	protected ImageView		mGoaheadView		= null;
	
	/** 辅助viewPager的radiogroup */
	protected RadioGroup	mRadioGroup			= null;
	
	/** 当前pager的index */
	protected int			mCurrentPageIndex	= 0;	
	
	/**
	 * Holds weak references to the loaded page bitmaps, keyed by string, in a synchronized map.
	 */
	private Map<String, Reference<Bitmap>> softMap = null;
	
	@Override
	protected void 
	onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		mContext = this;
		setContentView ( R.layout.activity_introduction );
		
		mViewPager = ( ViewPager ) findViewById ( R.id.activity_introduction_viewpager );
		mRadioGroup = ( RadioGroup ) findViewById ( R.id.activity_introduction_radio_group );
		
		mListViews = new ArrayList<View> ();		
		
		// 引导页
		softMap = Collections.synchronizedMap( new HashMap<String, Reference<Bitmap>>() );		
		
		mRadioGroup.removeAllViews ();		
		LayoutInflater inflater = LayoutInflater.from ( this );
		// The loop count fixes the number of pages; the pager list and the radio group are filled
		// at the same index i.
		for (int i = 0; i < 4; i++)
        {       	
        	ImageView img = new ImageView( mContext );  
        	// The bitmap argument is the base int plus i, but the map key is the base text with i
        	// appended, so i = 2 gives the key "21310996492".
        	Bitmap bmp = BitmapUtil.getInstance ().readBitmapFromRaw ( mContext, 2131099649 + i );
        	Reference<Bitmap> del = new WeakReference<Bitmap> ( bmp );
        	softMap.put ( "2131099649" + i, del );
   			img.setImageBitmap( bmp );
   			img.setLayoutParams( new LayoutParams( 
   					LayoutParams.FILL_PARENT, 
   					LayoutParams.FILL_PARENT ) );
   			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
   			img.setScaleType( ImageView.ScaleType.FIT_XY );

        	mListViews.add( img );        	
			
        	LinearLayout ll = ( LinearLayout )inflater.inflate(
					R.layout.radio_btn_item, null);
			// Radio items are inserted at index i so getChildAt(position) finds the one for that
			// page.
			mRadioGroup.addView(ll, i);
        }
		
		((RadioButton) mRadioGroup.getChildAt( mCurrentPageIndex )
				.findViewById( R.id.activity_recipes_meal_radio_btn ) ).setChecked( true );
		mViewPager.setAdapter( new ViewPagerAdapter( mListViews ) );
		mViewPager.setOnPageChangeListener( new ImpPageChangeListener() );		
		
		// 统计引导页第一页
		Staticstics.lauchApp( getApplicationContext(), 1 );		
	}//onCreate()

	@Override
	protected void
	onDestroy()
	{
		super.onDestroy();
	}//onDestroy()

	/**
	 * ViewPager事件回调的实现
	 */
	private class ImpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Pager positions start at 0, so adding 1 matches the page-1 report sent from
			// onCreate.
			Staticstics.lauchApp( getApplicationContext(), position + 1 );
			
			// 前一个取消选中状态
			((RadioButton) mRadioGroup.getChildAt( mCurrentPageIndex )
					.findViewById(R.id.activity_recipes_meal_radio_btn) )
					.setChecked(false);
			
			// 当前设置为选中状态
			((RadioButton) mRadioGroup.getChildAt( position )
					.findViewById(R.id.activity_recipes_meal_radio_btn ) )
					.setChecked( true );
			// Saved only after the old radio is unchecked, so the next selection clears the right
			// one.
			mCurrentPageIndex = position;

			// With four pages this fires at position 3: the main tab screen opens after 1000 ms
			// and this screen finishes after 2000 ms.
			if( position == mListViews.size() - 1 )
			{
				Runnable launchMainTab = new Runnable()
				{
					public void run()
					{
						MainTabActivity.LaunchSelf (mContext);
					}
				};
				refreshUi.postDelayed(launchMainTab, 1000);
				// 逃离此activity
				Runnable finishSelf = new Runnable()
				{
					public void run()
					{
						finish();
					}
				};
				refreshUi.postDelayed(finishSelf, 2000);
			}
			else
			{
				// 取消操作
				refreshUi.removeCallbacksAndMessages( null );
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	}
}//IntroduceActivity
