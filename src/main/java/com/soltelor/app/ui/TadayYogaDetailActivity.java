/*
 * Shows a fixed HTML exercise description and lets two buttons swap between a text panel and an
 * image panel. A bundled raw sound plays through a MediaPlayer that is toggled by a checkbox. Its
 * position is mirrored on a seek bar by a Handler loop that reposts itself every second. Releasing
 * the seek bar seeks the player. onDestroy stops the loop and releases the player.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

public class TadayYogaDetailActivity extends BaseActivity implements
		OnClickListener {

	private final String Tag = TadayYogaDetailActivity.class.getSimpleName();
	private Context mContext = null;
	private TextView mTextDisplay = null;
	private TextView mImageDisplay = null;
	private TextView mContentText = null;
	private RelativeLayout mContentImage = null;

	// 声音控制
	private SeekBar sb;
	private MediaPlayer mp;
	private CheckBox voiceContol;
	/**
	 * Length of the sound in milliseconds, used as the seek bar maximum so progress and playback
	 * position share one scale.
	 */
	private int Duration;
	
	// 播放控制
	private boolean isplay;
	/**
	 * Bound to the looper of the thread that constructs the activity, so the posted runnables run
	 * there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//没有TITLE
		
		setContentView(R.layout.activity_taday_yoga_detail);
		mContext = TadayYogaDetailActivity.this;
		mTextDisplay = (TextView) findViewById(R.id.header_yoga_detail_btn_text);
		mImageDisplay = (TextView) findViewById(R.id.header_yoga_detail_btn_img);
		mContentText = (TextView) findViewById(R.id.header_yoga_detail_content_text);
		mContentImage = (RelativeLayout) findViewById(R.id.header_yoga_detail_content_image_field);
		// Html.fromHtml turns each div into its own block of text in the TextView.
		String html="<html><head></head><body><div>所需计划:30天减肥计划</div><div>动作描述:一只手的拇指和十指一次捏揉,另一直手的每一个手指,从拇指开始,按揉手指家两旁.先按摩左右,后右手.按完之后,捏每一个手指;从拇指开始先左后右动作原理:指头尖是十二经的更远所在,而且是阴阳相交的地方,经常刺激可以打通五脏经络</div><div>通过的经络:12经</div><div>治疗症状:排毒养颜,治疗便秘,肾虚等症状,中枪抵抗力</div></body></html>";
		mContentText.setText(Html.fromHtml(html));
		
		
		ImageView img = (ImageView)findViewById(R.id.header_yoga_detail_content_image);
		
		CheckBox voiceContol = (CheckBox)findViewById(R.id.header_yoga_detail_content_image_voice_contol);
		sb = (SeekBar)findViewById(R.id.header_yoga_detail_content_image_progress);
		// MediaPlayer.create returns an already prepared player, so getDuration is valid on the
		// next line.
		mp = MediaPlayer.create(this, R.raw.default_ring);
		sb.setOnSeekBarChangeListener(sbLis);
		Duration = mp.getDuration();
		sb.setMax(Duration);
		
		mTextDisplay.setOnClickListener(this);
		mImageDisplay.setOnClickListener(this);
		mContentText.setOnClickListener(this);
		mContentImage.setOnClickListener(this);
		voiceContol.setOnClickListener(playlis);
	}
	

	@Override
	public void onClick(View v) {
		// Each button hides itself and shows the other button, so exactly one panel and one button
		// are visible after a tap.
		switch (v.getId()) {
		case R.id.header_yoga_detail_btn_text:
			mTextDisplay.setVisibility(View.GONE);
			mImageDisplay.setVisibility(View.VISIBLE);
			mContentText.setVisibility(View.VISIBLE);
			mContentImage.setVisibility(View.GONE);
			break;
		case R.id.header_yoga_detail_btn_img:
			mTextDisplay.setVisibility(View.VISIBLE);
			mImageDisplay.setVisibility(View.GONE);
			mContentText.setVisibility(View.GONE);
			mContentImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 *  播放管理
	 */
	private OnClickListener playlis = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap starts playback through the handler and the second tap pauses it.
			// Pausing also removes the updatesb callbacks.
			if (isplay == false) {
				handler.post(start);
				isplay = true;
			}else{
				handler.removeCallbacks(start);
				handler.removeCallbacks(updatesb);
				mp.pause();
				isplay =false;
			}
		}
	};
	
	/**
	 * 播放声音
	 */
	Runnable start = new Runnable() {
		@Override
		public void run() {
			mp.start();
			// Starts the progress loop only after playback begins.
			handler.post(updatesb);
		}
	};
	
	/**
	 * 更新进度条
	 */
	Runnable updatesb = new Runnable() {
		public void run() {
			sb.setProgress(mp.getCurrentPosition());
			// Reposts itself, so the bar updates once a second until removeCallbacks stops it on
			// pause or destroy.
			handler.postDelayed(updatesb, 1000);
		}
	};
	
	private OnSeekBarChangeListener sbLis = new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens only when the finger is lifted, not on every step of the drag.
			mp.seekTo(sb.getProgress());
		}
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release so no queued runnable touches the released player.
		handler.removeCallbacks(start);
		handler.removeCallbacks(updatesb);
		mp.release();
		super.onDestroy();
	}
}
