/*
 * Plays one video described by a YokaModel passed in the intent, on a SurfaceView driven by
 * VideoPlayerV7. play() hands the player a one-item list and reacts to its callbacks, which keep
 * isPlaying, the play/pause button image, the time label and the seek bar in step. The seek bar
 * works in seconds while the player takes milliseconds, and a position chosen before playback
 * starts is applied once onPlay fires. onPause and onResume pair up to hold a screen wake lock and
 * to pause and resume playback as the activity leaves and returns to the foreground.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.yoka.YokaModel;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.model.util.VideoInfo;
import com.soltelor.app.model.util.VideoPlayerV7;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

public class VideoActivity extends BaseActivity{
    private PowerManager.WakeLock mWakeLock;
    private SurfaceView svVideo = null;
    private VideoPlayerV7 player = null;
    private RelativeLayout rllVideoMenu = null;
    private ImageButton ibtnPlayOrPause = null;
    /**
     * True from onPlay or onRepaly until onError or onCompletion; it decides whether the button
     * toggles pause or starts a new play().
     */
    private boolean isPlaying = false;
    /**
     * Set only when onPause paused the player itself, so that onResume restarts only in that case.
     */
    private boolean isAutoPaused = false;
    private SeekBar sbVideo = null;
    private YokaModel ym = null;
    private TextView tvTime = null;
    private TextView tvTitle = null;
    /**
     * The model is put in as a Serializable extra under "data", which onCreate reads back.
     */
    public static void lauchSeft(Context context, YokaModel yokaModel){
        Intent intent = new Intent();
        intent.setClass(context,VideoActivity.class);
        intent.putExtra("data",yokaModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        svVideo = (SurfaceView)findViewById(R.id.sv_video);
        tvTitle = (TextView)findViewById(R.id.tv_video_title);
        svVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video toggles the control bar; any state other than INVISIBLE,
                // including GONE, hides it.
                if (View.INVISIBLE == rllVideoMenu.getVisibility()){
                    rllVideoMenu.setVisibility(View.VISIBLE);
                }else{
                    rllVideoMenu.setVisibility(View.INVISIBLE);
                }
            }
        });
        ym = (YokaModel) getIntent().getSerializableExtra("data");
        player = VideoPlayerV7.newInstance(svVideo);
        ibtnPlayOrPause = (ImageButton)findViewById(R.id.ibtn_play_or_pause);
        ibtnPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first start, or after an error or completion, a fresh play() is
                // needed; otherwise the button only toggles pause.
                if (!isPlaying){
                    play();
                }else{
                    if (player.isPause()){
                        player.reStart(true);
                        ibtnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                    }else{
                        player.pause();
                        ibtnPlayOrPause.setBackgroundResource(R.drawable.video_play);
                    }
                }
            }
        });
        tvTime = (TextView)findViewById(R.id.tv_time);
        rllVideoMenu = (RelativeLayout)findViewById(R.id.rll_video_menu);
        sbVideo = (SeekBar)findViewById(R.id.sk_video);
        // Seek bar units are seconds, matching alllength, so the bar spans the whole video.
        sbVideo.setMax(ym.alllength);
        sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar videoBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is applied only while playing, for example a thumb left at 90 becomes
                // seekTo(90000); otherwise the thumb position is kept and onPlay applies it when
                // playback starts.
                if (isPlaying){
                    //在播放时
                    player.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
        tvTitle.setText(ym.title);
        // Records the viewed title through Staticstics before playback starts.
        Staticstics.todayYoka(getApplicationContext(),ym.title);
        play();
    }

    @Override
    protected void onPause() {
         // Paired with onResume, which restarts only a player paused here, not one the user
         // paused by hand.
         if (isPlaying){
             try{
               if (!player.isPause()){
                   player.pause();
                   isAutoPaused = true;
               }
             }catch (Exception e){

             }
         }
        // The wake lock is released and dropped on every pause, so onResume creates and acquires a
        // new one each time.
        if (null !=  mWakeLock){
              try {
                 mWakeLock.release();
                  mWakeLock = null;
              }catch (Exception e){

              }
         }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            if (null == mWakeLock) {
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "aishouvideo");
            }
            mWakeLock.acquire();
        }catch (Exception e){

        }
        // Only a pause made by onPause is undone here; a pause the user chose stays in place after
        // returning.
        if (isPlaying && isAutoPaused){
            if (null !=player && player.isPause()){
                player.reStart(true);
            }
        }
        // Cleared on every resume so that only a pause made by the latest onPause can trigger a
        // restart.
        isAutoPaused = false;
    }

    private void play(){
        // Wraps the single video in a one-item list, taking its path and length from the model.
        VideoInfo vi = new VideoInfo();
        vi.playUrl = ym.storepath;
        vi.seconds = ym.alllength;
        ArrayList<VideoInfo> vis = new ArrayList<VideoInfo>();
        vis.add(vi);
        player.playUrl(vis, new VideoPlayerV7.OnPlayListner() {
            @Override
            public void onRepaly() {
                //重新播放
                ibtnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                isPlaying = true;
            }

            @Override
            public void onProgress(final int progress, final int max) {
                // Posted to refreshUi because views are touched. Progress arrives in milliseconds
                // and is divided by 1000 for both the label and the bar, while max is formatted as
                // passed; for example, progress 125000 shows getTime(125).
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        tvTime.setText(StringUtil.getTime(progress / 1000) + "/" + StringUtil.getTime(max));
                        sbVideo.setProgress(progress/1000);
                    }
                });
            }

            @Override
            public void onPlay() {
                ibtnPlayOrPause.setBackgroundResource(R.drawable.video_pause);
                isPlaying = true;
                //看看是否重拖动
                int i = sbVideo.getProgress();
                if (i != 0){
                    player.seekTo(i * 1000);
                }
            }

            @Override
            public void onError() {
                ibtnPlayOrPause.setBackgroundResource(R.drawable.video_play);
                isPlaying = false;
            }

            @Override
            public void onCompletion() {
                ibtnPlayOrPause.setBackgroundResource(R.drawable.video_play);
                isPlaying = false;
                // Resetting to 0 keeps the next play() from seeking straight back to the end.
                sbVideo.setProgress(0);
            }

            @Override
            public void onBufferingUpdate(int i) {

            }
        });
    }
}
