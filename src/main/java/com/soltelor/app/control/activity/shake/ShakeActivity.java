/*
 * Runs a shake screen where each detected shake vibrates, animates the two panels, plays two
 * sounds, opens a result dialog and reports the task as finished. The remaining count recordNum
 * comes from getCurrentShakeRecord, which also fills the reward list and the counter. onCreate
 * calls it once, and closing the dialog by its close icon or the back key calls it again. The
 * dialog content depends on recordNum: zero shows a fixed message, and otherwise shakeReward
 * fetches a description into the dialog and into shakeTask, which the share button uses. Detection
 * stops on each shake and restarts only when the dialog is closed. onDestroy stops it and releases
 * the sound pool.
 */
package com.soltelor.app.control.activity.shake;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.shake.ShakeService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.shake.ShakeDialogBean;
import com.soltelor.app.model.data.shake.ShakeRewardBean;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.DialogShakeShare;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 摇一摇
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Initialised with the activity itself and used as the Context for service calls, dialogs and
     * launches.
     */
    private Context context = this;
    private ImageView iv_back;
    private TextView tv_history_record, tv_shake_record_num;
    private ImageView iv_shake_hand;
    private RelativeLayout rl_shake_up;
    private RelativeLayout rl_shake_down;
    private ListView lv_shake_reward_record;
    private ShakeRewardAdapter shakeRewardAdapter;
    private Vibrator mVibrator;
    private ShakeListener mShakeListener = null;
    private SoundPool sndPool;
    /**
     * Maps key 0 to the shake sound and key 1 to the match sound, as SoundPool ids. It is written
     * on the loader thread and read on the main thread, so both sides lock on the map.
     */
    private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
    /**
     * Read from the launch intent. It is 0 when the screen was opened through lunchSelf.
     */
    private int taskId;
    private DialogShake dialogShake;
    /**
     * Holds the last count from the server and stays 0 until the first successful record response.
     * A shake before that response shows the used-up message.
     */
    private int recordNum;
    /**
     * Holds the description from the last reward response and stays null until one arrives. It is
     * passed to the share dialog.
     */
    private String shakeTask;

    /**
     * Starts the screen only when taskId is above 0. For 0 or a negative id the intent is built
     * and dropped, and nothing opens.
     */
    public static void lunch(Context from, int taskId) {
        Intent intent = new Intent();
        intent.putExtra("taskId",taskId);
        if(taskId > 0){
            intent.setClass(from, ShakeActivity.class);
            from.startActivity(intent);
        }
    }

    /**
     * Adds no taskId extra, so onCreate reads the default 0.
     */
    public static void lunchSelf(Context from) {
        Intent intent = new Intent();
        intent.setClass(from, ShakeActivity.class);
        from.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        taskId = this.getIntent().getIntExtra("taskId",0);
        // The order matters: views must exist before listeners are attached, and initData creates
        // mShakeListener, which initListener then uses.
        initView();
        initData();
        initListener();
        getCurrentShakeRecord();
    }

    private void initView() {
        rl_shake_up = (RelativeLayout) findViewById(R.id.rl_shake_up);
        rl_shake_down = (RelativeLayout) findViewById(R.id.rl_shake_down);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_history_record = (TextView) findViewById(R.id.tv_history_record);
        iv_shake_hand = (ImageView) findViewById(R.id.iv_shake_hand);
        lv_shake_reward_record = (ListView) findViewById(R.id.lv_shake_reward_record);
        tv_shake_record_num = (TextView) findViewById(R.id.tv_shake_record_num);
        shakeRewardAdapter = new ShakeRewardAdapter(this);
        lv_shake_reward_record.setAdapter(shakeRewardAdapter);
    }

    private void initData() {
        //获取Vibrator摇动震动服务
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        loadSound();
        mShakeListener = new ShakeListener(this);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_history_record.setOnClickListener(this);
        // Each shake runs vibration, animation, dialog, task report, detection stop and the first
        // sound in that order, then schedules the second sound one second later.
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                startVibrato();//开始震动
                startAnim();   //开始动画
                showDialogShake();
                userFinishTask(taskId);
                // Stops detection so movement while the dialog is open cannot start another round.
                // Only the dialog's close icon and back key restart it.
                mShakeListener.stop();
                // Plays key 0 at 1.2 times speed. If the loader thread has not stored the id yet,
                // playSound skips it silently.
                playSound(0, 1.2f);
                // A Handler created here is bound to the main thread's looper, so the delayed
                // block runs on the UI thread after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playSound(1, 1f);
                        if (dialogShake != null && dialogShake.isShowing()) {
                            // At 1000 ms the pattern from startVibrato is in its 500 ms pause (700
                            // to 1200 ms), so cancelling here drops the second 200 ms pulse while
                            // the dialog is open.
                            mVibrator.cancel();
                            mShakeListener.stop();
                        }
                    }
                }, 1000);
            }
        });


    }

    /***
     * 手掌摇摆动画
     */
    private void rockAnim() {

        // Uses absolute offsets: the view moves from (0,0) to (-10,30) pixels over 1000 ms. Two
        // repeats with REVERSE give three passes: out, back, out.
        TranslateAnimation rockAnimation = new TranslateAnimation(0, -10, 0, 30);
        rockAnimation.setInterpolator(new OvershootInterpolator());
        rockAnimation.setDuration(1000);
        rockAnimation.setRepeatCount(2);
        rockAnimation.setRepeatMode(Animation.REVERSE);
        iv_shake_hand.startAnimation(rockAnimation);
    }

    /***
     * Y上下
     */
    public void startAnim() {
        // The upper panel shifts up by 30% of its own height over 500 ms. The second child starts
        // at 500 ms and applies the opposite 30% shift, for 1000 ms in all. The lower panel below
        // mirrors this, starting downward.
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f);
        mytranslateanimup0.setDuration(500);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
        mytranslateanimup1.setDuration(500);
        mytranslateanimup1.setStartOffset(500);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        rl_shake_up.startAnimation(animup);
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
        mytranslateanimdn0.setDuration(500);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f);
        mytranslateanimdn1.setDuration(500);
        mytranslateanimdn1.setStartOffset(500);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        rl_shake_down.startAnimation(animdn);

    }

    /**
     * 震动提示
     */
    public void startVibrato() {
        // The first value is a delay, and the rest alternate on and off: wait 500, vibrate 200,
        // pause 500, vibrate 200, which is 1400 ms. A repeat index of -1 plays the pattern once.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            //摇一摇记录
            case R.id.tv_history_record:
                ShakeRecordActivity.lunch(context);
                break;
            default:
                break;
        }
    }


    /**
     * Backs the reward list with plain strings, each holding a user and a content part.
     */
    class ShakeRewardAdapter extends BaseAdapter {
        private List<String> mShakeRewardArray = new ArrayList<String>();
        private LayoutInflater mInflater;

        public ShakeRewardAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * A true isFresh replaces the current entries, and false appends to them. Either way the
         * ListView is told to redraw.
         */
        public void setData(List<String> list, boolean isFresh) {
            if (isFresh) {
                mShakeRewardArray.clear();
            }
            mShakeRewardArray.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mShakeRewardArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mShakeRewardArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is offered, and caches its two TextViews
            // in a ViewHolder tag so scrolling skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_shake_listview, null);
                viewHolder.tv_shake_record_content = (TextView) convertView
                        .findViewById(R.id.tv_shake_record_content);
                viewHolder.tv_shake_record_user = (TextView) convertView
                        .findViewById(R.id.tv_shake_record_user);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 每条记录格式为 "用户*内容"
            String [] records = mShakeRewardArray.get(position).split("\\*");
            viewHolder.tv_shake_record_user.setText(records[0]);
            viewHolder.tv_shake_record_content.setText(records[1]);

            return convertView;
        }


        class ViewHolder {
            TextView tv_shake_record_user, tv_shake_record_content;

        }
    }

    /**
     * 显示摇一摇
     */
    private void showDialogShake() {
        // A new dialog is built on every shake with the current recordNum, which decides its
        // buttons.
        dialogShake = new DialogShake(context,recordNum);
        Window window = dialogShake.getWindow();
        // Replaces the window's default background with an empty drawable, so only the layout's
        // own background shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        dialogShake.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checking for a repeat count of 0 makes a held back key act only once. It
                // dismisses the dialog, restarts detection and refreshes the count. Returning
                // false still lets the dialog run its own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    LogUtils.d("---->onKeyDown  2 ");
                    dialogShake.dismiss();
                    mShakeListener.start();
                    getCurrentShakeRecord();
                }

                return false;
            }
        });
        // show() runs the dialog's onCreate, which fills the views. The getters below return null
        // before this call.
        dialogShake.show();
        LogUtils.d("---->recordNum dialog " + recordNum);
        // At 0 the text is fixed. Otherwise it is filled later, when the reward request answers.
        if (recordNum == 0) {
            dialogShake.getTv_shake_content().setText("今天的机会已经用完，明天再来玩儿哦");
        } else {
            shakeReward(dialogShake.getTv_shake_content());
        }

        // Closing refreshes the count, so the next shake's dialog uses the server's new value.
        dialogShake.getDialog_shake_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShake.dismiss();
                mShakeListener.start();
                ShakeActivity.this.getCurrentShakeRecord();
            }
        });

        dialogShake.getBtn_shake_share().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shakeTask is null if the reward response has not arrived or failed.
                DialogShakeShare shareDialog = new DialogShakeShare(ShakeActivity.this.context,shakeTask);
                shareDialog.show();
            }
        });
        dialogShake.getBtn_shake_record().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShakeRecordActivity.lunch(ShakeActivity.this.context);
            }
        });
        dialogShake.getBtn_shake_record_one().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShakeRecordActivity.lunch(ShakeActivity.this.context);
            }
        });
    }


    /**
     * 从声音池中获得声音片段id
     */
    private void loadSound() {
        // Allows at most 2 sounds at once on the system stream, which covers the two effects used.
        sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        // Loads the effects off the main thread. An IOException on one file stops loading there,
        // and entries already put stay in the map.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 把音效添加到soundPoolMap中
                    synchronized (soundPoolMap) {
                        soundPoolMap.put(0, sndPool.load(
                                ShakeActivity.this.getAssets().openFd("sound/shake_sound_male.mp3"), 1));
                        soundPoolMap.put(1, sndPool.load(
                                ShakeActivity.this.getAssets().openFd("sound/shake_match.mp3"), 1));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    /**
     * A missing id, meaning not loaded yet or failed, plays nothing. The call plays at full volume
     * on both channels, with priority 0, no loop and the given speed.
     */
    private void playSound(int key, float rate) {
        Integer soundId;
        synchronized (soundPoolMap) {
            soundId = soundPoolMap.get(key);
        }
        if (soundId != null) {
            sndPool.play(soundId, 1, 1, 0, 0, rate);
        }
    }

    /**
     * 获得摇过的数量
     */
    private void getCurrentShakeRecord() {
        ShakeService.getInstance().currentShakeRecord(context, soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("--->getCurrentShakeRecord start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // Only HTTP 200 with a body whose "code" equals the success value is used. Every
                // other case leaves the list and the count unchanged.
                if (statusCode == 200 && (response != null)) {
                    LogUtils.d("------>getCurrentShakeRecord res:" + response);

                    if (response.has("code") && (response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value)) {

                        try {
                            LogUtils.d("--->");
                            ShakeRewardBean shakeRewardBean = FastJsonUitls.parseJsonToBean("" + response, ShakeRewardBean.class);
                            // The list is replaced only when the server sends a non-empty list, so
                            // an empty list keeps the old rows.
                            if (shakeRewardBean != null && shakeRewardBean.getResult() != null && (shakeRewardBean.getResult().getList() != null)
                                    && shakeRewardBean.getResult().getList().size() >0) {
                                ShakeActivity.this.shakeRewardAdapter
                                        .setData(shakeRewardBean.getResult().getList(), true);
                            }
                            // This sits outside the null check. A missing bean or result throws
                            // here, the catch below takes it, and recordNum and the counter keep
                            // their previous values.
                            recordNum = shakeRewardBean.getResult().getNumber();
                            LogUtils.d("---->record Num : " + recordNum);
                            // The int is turned into a String because setText(int) would treat it
                            // as a resource id.
                            tv_shake_record_num.setText(recordNum + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e,
                                         JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {

            }
        });


    }

    /**
     * 摇一摇奖励
     */
    private void shakeReward(final TextView tv) {
        // tv is the content view of the dialog currently shown. It is written only if the response
        // succeeds and carries a result.
        ShakeService.getInstance().shakeReward(context, soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && (response != null)) {
                    LogUtils.d("------>shakeReward res:" + response);

                    if (response.has("code") && (response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value)) {

                        try {
                            ShakeDialogBean shakeDialogBean = FastJsonUitls.parseJsonToBean("" + response, ShakeDialogBean.class);
                            if (shakeDialogBean != null && shakeDialogBean.getResult() != null) {
                                // Stored for the share button as well as shown in the dialog.
                                shakeTask = shakeDialogBean.getResult().getDescr();
                                LogUtils.d("---->shakeTask  " + shakeTask);
                                tv.setText(shakeTask);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {

            }
        });


    }


    /**
     * 完成摇一摇
     */
    private void userFinishTask(int taskId) {
        // Sent on every shake with the screen's taskId, which is 0 when the screen was opened
        // through lunchSelf.
        TaskService.getInstance().userFinishTask(context, soltelorApplication.getInstance().getUid(), taskId, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                showToast("网络未连接");
            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("--->Finish shake start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && (response != null)) {
                    LogUtils.d("------>Finish shake  res:" + response);

                    if (response.has("code") && (response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value)) {
                        // On success the "update_today_task" broadcast goes out, so any receiver
                        // registered for that action can refresh today's tasks.
                        Intent intent = new Intent("update_today_task");
                        sendBroadcast(intent);
                    }

                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e,
                                         JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {
                LogUtils.d("--->shake  Finish");
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops detection and frees the sound pool when the screen is destroyed.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        if (sndPool != null) {
            sndPool.release();
        }
    }
}
