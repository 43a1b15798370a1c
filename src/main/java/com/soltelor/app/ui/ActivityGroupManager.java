/*
 * Shows the group management menu and adapts it to the user's role. updateView reads the account's
 * utype, where 2 marks a secondary leader. For such a user it hides the rows for appointing a
 * secondary leader, transferring leadership and posting a bulletin, and turns the bottom button
 * into exit; otherwise the button dissolves the group. Most rows open another screen, and several
 * also record a statistics event. Dissolving and exiting both go through a confirmation dialog and
 * then a server call. On success the account's gid and utype are reset to 0 and saved, a broadcast
 * is sent, and the screen closes. Two loaders fetch group data: one on a raw thread that reports
 * through mHandler, and one through a protocol callback.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupClose;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.model.protocol.ProtocolGroupInfo2Get;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;
import com.soltelor.app.ui.view.BadgeView;
import com.soltelor.app.ui3.GroupInfo;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityGroupManager extends BaseActivity implements View.OnClickListener {
    /**
     * Values for msg.what sent from getGroupDetail's worker thread to mHandler.
     */
    public static final int GROUP_DETAIL_SUCC = 1;
    public static final int GROUP_DETAIL_FAIL = 2;
    private Context mContext = null;
    /**
     * -1 until onCreate copies the application's gid. It is then used by the close, exit and
     * appointment actions.
     */
    private int groupId = -1;
    private LinearLayout applyTipsField = null;
    private TextView applyNumTv = null;
    /**
     * Only ever set to true, in updateView; nothing in this class sets it back to false, so once
     * utype 2 has been seen the screen stays in the secondary-leader layout.
     */
    private boolean mBeSecManager = false;//是否是副组长

    private RelativeLayout mSetGroupDisplayField = null;
    BadgeView mApplyMsgBadge;
    Button btCloseGroup;
    RelativeLayout applyField;
    RelativeLayout appointSecondaryField;
    RelativeLayout appointNewLeaderField;
    private RelativeLayout postBulletinfield;

    boolean mInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        mContext = this;
        ImageView backImg = (ImageView) findViewById(R.id.weightloss_group_back_field);
        backImg.setOnClickListener(this);

        applyField = (RelativeLayout) findViewById(R.id.apply_for_add_group_field);
        applyTipsField = (LinearLayout) findViewById(R.id.apply_for_add_group_field_circle);
        applyNumTv = (TextView) findViewById(R.id.apply_for_add_group_num_tv);
        applyField.setOnClickListener(this);
        // The badge count comes from the applyNews extra written by LaunchSelf; zero or a negative
        // count hides the badge.
        int news = getIntent().getExtras().getInt("applyNews");
        mApplyMsgBadge = new BadgeView(this, findViewById(R.id.vApplyNewsBadge));
        if (news > 0) {
            mApplyMsgBadge.setText(news + "");
            mApplyMsgBadge.show();
        } else {
            mApplyMsgBadge.hide();
        }

        postBulletinfield = (RelativeLayout) findViewById(R.id.post_group_bulletin_field);
        postBulletinfield.setOnClickListener(this);

        RelativeLayout editBullenBoardfield = (RelativeLayout) findViewById(R.id.edit_group_bulletin_board_field);
        editBullenBoardfield.setOnClickListener(this);

        RelativeLayout groupInfoManageField = (RelativeLayout) findViewById(R.id.group_info_manage_field);
        groupInfoManageField.setOnClickListener(this);

        RelativeLayout inviteField = (RelativeLayout) findViewById(R.id.group_member_invite_friend_field);
        inviteField.setOnClickListener(this);
        appointSecondaryField = (RelativeLayout) findViewById(R.id.group_member_appoint_secondary_leader_field);
        appointSecondaryField.setOnClickListener(this);
        appointNewLeaderField = (RelativeLayout) findViewById(R.id.group_member_appoint_new_leader_field);
        appointNewLeaderField.setOnClickListener(this);
        RelativeLayout memRemoveField = (RelativeLayout) findViewById(R.id.group_member_remove_field);
        memRemoveField.setOnClickListener(this);

        mSetGroupDisplayField = (RelativeLayout) findViewById(R.id.set_group_display_img);
        mSetGroupDisplayField.setOnClickListener(this);

        btCloseGroup = (Button) findViewById(R.id.btCloseGroup);
        btCloseGroup.setOnClickListener(this);
        groupId = soltelorApplication.getInstance().getGid();

        // Applies the role-based visibility as soon as the views are found, before any network
        // data arrives.
        updateView();
    }

    /**
     * The role is read fresh from the account bean on every call. For example, with utype 2 the
     * three leader-only rows and their two divider lines are hidden and the button reads as exit;
     * with any other utype they are all shown and the button reads as dissolve.
     */
    private void updateView() {
        UserBase user = soltelorApplication.getInstance().getAccountBean();
        if (user.utype == 2) {
            mBeSecManager = true;
        }
        View line3 = findViewById(R.id.vSecondaryLine);
        View line = findViewById(R.id.vNewLeaderLine);
        if (mBeSecManager) {
            appointSecondaryField.setVisibility(View.GONE);
            appointNewLeaderField.setVisibility(View.GONE);
            postBulletinfield.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            btCloseGroup.setText("退出小组");
        } else {
            btCloseGroup.setText("解散小组");
            appointSecondaryField.setVisibility(View.VISIBLE);
            appointNewLeaderField.setVisibility(View.VISIBLE);
            postBulletinfield.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

    }

    //获取小组的详细信息
    private void getGroupDetail() {
        // Does nothing, not even show the dialog, unless the user is logged in and the account has
        // a gid above 0. After leaving or dissolving the gid is 0, so this stops fetching.
        if (soltelorApplication.getInstance().isLogin()) {
            final int gid = soltelorApplication.getInstance().getAccountBean().gid;
            if (gid > 0) {
                showLoadingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message starts as a failure and becomes a success only when the
                        // whole parse succeeds.
                        Message msg = Message.obtain();
                        msg.what = GROUP_DETAIL_FAIL;
                        try {
                            ResponseStream rs = ApiClient.getGroupDetail(mContext, gid);
                            LogUtils.d("group detail:" + rs.readString());
                            // A status other than 200 sends GROUP_DETAIL_FAIL with a null obj,
                            // while a server error reported by dealwithError2 puts its text in
                            // obj.
                            if (rs.getStatusCode() == 200) {
                                JSONObject root = new JSONObject(rs.readString());
                                String e = ApiClient.dealwithError2(root);
                                if (e != null) {
                                    msg.obj = e;
                                } else {
                                    // The "result" object is parsed before what is set to success,
                                    // so an exception during parsing still sends a failure with
                                    // the network message.
                                    GroupInfo.getGroupInfo(root.optJSONObject("result"));
                                    msg.what = GROUP_DETAIL_SUCC;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.obj = "网络异常，请检查网络重试哦～";
                        }
                        // Sent on every path, including after an exception, so mHandler always
                        // dismisses the dialog shown before the thread started.
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    //获取我的小组基础信息
    private void GetMyGroupInfo() {
        // Uses the same login and gid guard as getGroupDetail. The response body is not read here;
        // on success updateView derives the role again from the account bean.
        if (soltelorApplication.getInstance().isLogin()) {
            final int gid = soltelorApplication.getInstance().getAccountBean().gid;
            if (gid > 0) {
                showLoadingDialog();
                ProtocolGroupInfo2Get.ActionGetMyGroupInfo(this,
                        new ProtocolGroupInfo2Get.MyGroupInfoGetListener() {
                            @Override
                            public void onFinish(final Serializable body) {
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        updateView();

                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                handleError(errorCode, errorMsg);
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handles messages from the worker thread there. Each message dismisses the loading dialog
     * whatever its what value.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
            }
        }

        ;
    };

    /**
     * applyNews is the extra that onCreate reads for the badge count.
     */
    public static void LaunchSelf(Context context, int applyNews) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityGroupManager.class);
        intent.putExtra("applyNews", applyNews);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCloseGroup:
                // A secondary leader goes to the exit flow, which shows its own dialog; a leader
                // must confirm before the group is dissolved.
                if (mBeSecManager) {
                    ExitGroup(groupId);
                } else {
                    CustomTipsSureCancelDialog dialog = new CustomTipsSureCancelDialog(
                            mContext,
                            TYPE.TipsType_CloseWeightlossGroup,
                            null,
                            new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                                @Override
                                public void onCustomTipsDialogSureCallBack(TYPE type) {
                                    // The close request is sent only after the user confirms;
                                    // cancelling does nothing.
                                    ProtocolGroupClose.ActionGroupClose(
                                            mContext,
                                            groupId,
                                            new ProtocolGroupClose.GroupCloseListener() {
                                                @Override
                                                public void onFinish() {
                                                    // The account is cleared and saved before the UI
                                                    // work is posted, so gid 0 and utype 0 are already
                                                    // stored when listeners get the broadcast.
                                                    UserBase u=soltelorApplication.getInstance()
                                                            .getAccountBean();
                                                    u.gid=0;
                                                    u.utype=0;
                                                    soltelorApplication.getInstance()
                                                            .updateUser(u);
                                                    refreshUi
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    showToast("小组已经解散");
                                                                    // The statistics event is recorded only after the
                                                                    // server confirms the group was dissolved.
                                                                    Staticstics.teamManagerKillTeam(getApplicationContext());
                                                                    Intent intent = new Intent(
                                                                            "close_group_success");
                                                                    mContext.sendBroadcast(intent);
                                                                    finish();
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onError(
                                                        int errorCode, String errorMsg) {
                                                    // Nothing is disabled in this path, so on error only
                                                    // handleError runs and the screen stays open.
                                                    handleError(
                                                            errorCode, errorMsg);
                                                }
                                            });
                                }

                                @Override
                                public void onCustomTipsDialogCancelCallBack(
                                        TYPE type) {
                                }
                            });
                    dialog.show();
                }

                break;
            case R.id.weightloss_group_back_field:
                finish();
                break;
            case R.id.post_group_bulletin_field:
                ActivityGroupAnnnouncement.LaunchSelf(mContext);
                Staticstics.teamManagerPublishBulletin(getApplicationContext());
                break;
            case R.id.group_info_manage_field:
                // Reads the application's gid at the time of the click rather than the groupId
                // field.
                GroupInfoDetailsActivity.lauchWithLeader(this, soltelorApplication.getInstance().getGid());
                break;
            case R.id.group_member_invite_friend_field:
                ActivityInvietFriendsWeightloss.LaunchSelf(mContext);
                break;
            case R.id.group_member_appoint_secondary_leader_field:
                ActivityGroupSecLeaderAppoint.LaunchSelf(mContext, groupId);
                Staticstics.teamManagerSetViceLeader(getApplicationContext());
                break;
            case R.id.group_member_appoint_new_leader_field:
                // 1: transfer group leader mode
                ActivitySearchWeightlossGroupMember.LaunchSelf(mContext,
                        1, groupId);
                Staticstics.teamManagerSetNewLeader(getApplicationContext());
                break;
            case R.id.group_member_remove_field:
                // 0: remove group member mode
                ActivitySearchWeightlossGroupMember.LaunchSelf(mContext,
                        0, groupId);
                Staticstics.teamManagerRemoveMember(getApplicationContext());
                break;
        }
    }

    private void ExitGroup(final int gid){
        // Disabled before the dialog opens; the cancel, error and success callbacks each turn it
        // back on.
        btCloseGroup.setEnabled(false);
        CustomTipsSureCancelDialog dialog = new CustomTipsSureCancelDialog(
                mContext,
                TYPE.TipsType_ExitWeightlossGroup,
                null,
                new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                    @Override
                    public void onCustomTipsDialogSureCallBack(TYPE type) {
                        // The gid parameter, not the groupId field, is sent as the group to leave.
                        ProtocolGroupExit.ActionGroupClose(
                                mContext,
                                gid,
                                new ProtocolGroupExit.GroupExitListener() {
                                    @Override
                                    public void onFinish() {
                                        // Leaving clears gid and, as dissolving does, resets
                                        // utype.
                                        UserBase u=soltelorApplication.getInstance().getAccountBean();
                                        u.gid=0;
                                        u.utype=0;
                                        soltelorApplication.getInstance().updateUser(u);
                                        refreshUi.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("退出成功");
                                                btCloseGroup.setEnabled(true);
                                                Intent intent = new Intent(
                                                        "exit_group_success");
                                                // Sent after the account is saved with gid 0, so
                                                // listeners see the user as outside the group.
                                                mContext.sendBroadcast(intent);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        handleError(errorCode, errorMsg);
                                        refreshUi.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btCloseGroup.setEnabled(true);
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onCustomTipsDialogCancelCallBack(TYPE type) {
                        btCloseGroup.setEnabled(true);
                    }
                });
        // A non-cancelable dialog cannot be dismissed with back or by touching outside it, so one
        // of the two callbacks always runs and the disabled button is turned back on.
        dialog.setCancelable(false);
        dialog.show();
    }

}
