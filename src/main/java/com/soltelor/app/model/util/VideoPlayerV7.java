/*
 * Plays a list of video segments one after another on a SurfaceView, treating them as a single
 * timeline. The surface callbacks own the MediaPlayer: surfaceCreated builds it, and
 * surfaceDestroyed saves the position and resets it. playUrl totals the segment seconds into
 * maxTime and posts handler message 1. Once the player exists, that message resets and prepares
 * the current segment on a worker thread. onPrepared starts playback, applies any pending seek and
 * begins message 0 ticks every 500 ms, which report the position plus the lengths of earlier
 * segments. onCompletion advances currentIndex and plays the next segment until the list ends.
 */
package com.soltelor.app.model.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class VideoPlayerV7 implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	private MediaPlayer mediaPlayer;
	private int currentIndex = 0;
	/**
	 * Pending offset within a segment, applied and cleared in onPrepared; -1 means no pending
	 * seek.
	 */
	private int seek = -1;
	private SurfaceView surfaceView;
	private ArrayList<VideoInfo> videoInfos;
	private OnPlayListner listner;
	public static final String TAG = "VideoPlayer";
	private Handler mHandler;
	/**
	 * Sum of every segment's seconds, recomputed in playUrl and passed to each onProgress call.
	 */
	private int maxTime;
	private boolean isPause = false;
	/**
	 * Set by surfaceDestroyed and cleared by surfaceCreated; while set, progress ticks stop, and
	 * its being true tells surfaceCreated to replay.
	 */
	private boolean isSurfaceDestroyed=false;
	public interface OnPlayListner {
		public void onPlay();

		public void onProgress(int currentTime, int maxTime);

		public void onBufferingUpdate(int time);

		public void onError();

		public void onCompletion();

		public void onRepaly();
	}

	private VideoPlayerV7(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Message 0 is a progress tick that reschedules itself; message 1 plays the segment at
		// currentIndex.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Ends the tick chain without rescheduling; only onPrepared, reStart or seekTo
					// start it again.
					if (isSurfaceDestroyed||mediaPlayer == null || !mediaPlayer.isPlaying()) {
						break;
					}
					try {
						// Example: segments of 10 and 20 seconds at currentIndex 1 add
						// getPlayedTime(1) = 10 to the player's position.
						listner.onProgress(mediaPlayer.getCurrentPosition()
								+ getPlayedTime(currentIndex), maxTime);
						mHandler.sendEmptyMessageDelayed(0, 500);
					} catch (Exception e) {
						// Any failure while reading the position or reporting it ends the tick
						// chain, and onError is reported only if a listener is set.
						mHandler.removeMessages(0);
						if (listner != null) {
							listner.onError();
						}
					}
					break;
				case 1:
					if (mediaPlayer != null) {
						play(currentIndex);
					} else {
						// surfaceCreated has not made a player yet, so this retries every 100 ms
						// until it does.
						mHandler.sendEmptyMessageDelayed(1, 100);
					}

					break;
				}
			}

		};
	}

	public static VideoPlayerV7 newInstance(SurfaceView surfaceView) {
		return new VideoPlayerV7(surfaceView);
	}

	

	/**
	 * Replaces the previous listener and list. currentIndex is not reset here, so playback resumes
	 * at whatever segment it already points to.
	 */
	public void playUrl(ArrayList<VideoInfo> infos, OnPlayListner listner) {
		this.listner = listner;
		this.videoInfos = infos;
		maxTime = 0;
		for (VideoInfo info : videoInfos) {
			maxTime += info.seconds;
		}
		mHandler.sendEmptyMessage(1);
	}

	private void play(final int index) {
		// Captures the current instance so the check below suppresses onError if surfaceCreated or
		// stop has replaced the player in the meantime.
		final MediaPlayer player = mediaPlayer;
		new Thread() {
			public void run() {
				try {

					// reset returns the player to idle so setDataSource is legal from any state.
					// prepareAsync returns at once, and onPrepared fires when the player is ready.
					player.reset();
					player.setDataSource(videoInfos.get(index).playUrl);
					player.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
					if (listner != null && player == mediaPlayer) {
						listner.onError();
					}
				}
			};
		}.start();
	}
	
	/**
	 * 用于视频界面切换后的暂停和开启
	 * */
	public boolean setOnScreen(boolean isOnScreen){
		return isOnScreen?reStart(false):pause();
	}

	/**
	 * Resumes a paused player, restarts the ticks and returns true. Otherwise it posts a play of
	 * currentIndex only when isPlayAuto is set, and returns false.
	 */
	public boolean reStart(boolean isPlayAuto) {
		if (mediaPlayer != null && isPause) {
			mediaPlayer.start();
			isPause = false;
			mHandler.sendEmptyMessage(0);
			return true;
		} else {
			if (isPlayAuto) {
				mHandler.sendEmptyMessage(1);// 播放
			}
			isPause = false;
		}
		return false;
	}
	public boolean isPause(){
		return isPause;
	}
	public boolean pause() {
		// Acts only on a player that is actually playing, so a false result means nothing changed.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mHandler.removeMessages(0);
			isPause = true;
			return true;
		}
		return false;
	}

	/**
	 * After release, any pending or later message 1 keeps retrying every 100 ms until
	 * surfaceCreated supplies a new player.
	 */
	public void stop() {
		mHandler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPause = false;
	}

	public void onSeekStart() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	/**
	 * Finds the first segment whose running total exceeds progress. Example with segments 10 and
	 * 20: progress 15 gives index 1, and seek = 15 - 10 = 5. If progress is at or past the total,
	 * the loop never breaks and index stays 0.
	 */
	public void seekTo(int progress) {
		if (mediaPlayer != null) {
			long time = 0;
			int index = 0;
			for (int i = 0; i < videoInfos.size(); i++) {
				time += videoInfos.get(i).seconds;
				if (time > progress) {
					index = i;
					break;
				}
			}
			seek = progress - getPlayedTime(index);
			// For a different segment, the stored seek is applied by onPrepared after the reload;
			// for the same segment, it seeks now and restarts the ticks.
			if (index != currentIndex) {
				currentIndex = index;
				mHandler.sendEmptyMessage(1);// 播放
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(seek);
					mHandler.sendEmptyMessage(0);
					seek = -1;
				}
			}
		}

	}

	/**
	 * Sums the seconds of the segments before index, so index 0 gives 0.
	 */
	private int getPlayedTime(int index) {
		int time = 0;
		for (int i = 0; i < videoInfos.size(); i++) {
			if (i < index) {
				time += videoInfos.get(i).seconds;
			}
		}
		return time;
	}

	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if (listner != null && currentIndex < videoInfos.size()) {
			// bufferingProgress is a percentage of the current segment. Example: earlier segments
			// total 10, the current one is 20, and 50% gives 10 + 10 = 20.
			int time = getPlayedTime(currentIndex)
					+ (int) (videoInfos.get(currentIndex).seconds * ((float) bufferingProgress / 100));
			listner.onBufferingUpdate(time);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		mHandler.removeMessages(0);
		isPause = false;
		// At the end of the list it reports completion and rewinds to segment 0 without starting
		// playback.
		currentIndex++;
		if (currentIndex < videoInfos.size()) {
			mHandler.sendEmptyMessage(1);// 播放
		} else {
			if (listner != null) {
				listner.onCompletion();
			}
			currentIndex = 0;
			seek = -1;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Leaves the player idle for a later play. Returning false makes MediaPlayer also call
		// onCompletion, which moves on to the next segment.
		mHandler.removeMessages(0);
		mediaPlayer.stop();
		mediaPlayer.reset();
		isPause = false;
		if (listner != null) {
			listner.onError();
		}
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Any earlier player is released before being replaced; setDisplay binds the new one to
		// this surface.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		isPause=false;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setDisplay(holder);
		// After a destroy and recreate, replays currentIndex, resumes from the seek saved in
		// surfaceDestroyed and notifies onRepaly.
		if(isSurfaceDestroyed){
			mHandler.sendEmptyMessage(1);
			if(listner!=null){
				listner.onRepaly();
			}
		}
		isSurfaceDestroyed=false;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceDestroyed=true;
		if (mediaPlayer != null) {
			// Saved as the pending seek so playback resumes from here once the surface comes back.
			seek = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			mediaPlayer.reset();
			isPause = false;
		}
	}

	public void onPrepared(MediaPlayer mp) {
		isPause = false;
		// The seek is issued after start, and the first tick is delayed 500 ms.
		mp.start();
		if (seek != -1) {
			mp.seekTo(seek);
			seek = -1;
		}
		if (listner != null) {
			listner.onPlay();
		}
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
	}
	
	public void playUrl(String videoUrl, OnPlayListner listner) {
		
	}

}
