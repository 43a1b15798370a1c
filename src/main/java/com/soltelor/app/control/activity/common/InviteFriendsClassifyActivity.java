/*
 * Offers ways to invite friends: open the user's fans list, open a search screen, or share a link
 * to WeChat Moments, Sina Weibo, WeChat friends or QQ through ShareSDK. onCreate sets the layout,
 * lets xUtils bind the annotated view field and click methods, copies the share text and icon
 * address from string resources into static fields, and initializes ShareSDK. Each share click
 * builds its own ShareParams from those fields and hands them to a platform along with the same
 * shareActionListener, whose callbacks are all empty.
 */
package com.soltelor.app.control.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.soltelor.app.R;
import com.soltelor.app.ui.ActivityInvietFriendsWeightloss;
import com.soltelor.app.ui.MessageFans_Attention;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class InviteFriendsClassifyActivity extends BaseActivity {


    /**
     * Created once with the first caller's context and then reused; putExtras adds to the extras
     * already held, so keys from an earlier bundle stay on later launches unless a new bundle
     * overwrites them.
     */
    public static Intent intent;

    public static void launch(Context ctx, Bundle valueBundle) {

        if (intent == null) {

            intent = new Intent(ctx, InviteFriendsClassifyActivity.class);
        }
        if (valueBundle != null) {

            intent.putExtras(valueBundle);
        }

        ctx.startActivity(intent);
    }




    /**
     * Filled in onCreate and read by the share handlers; appending "" in those handlers turns a
     * null here into the text "null" instead of passing null.
     */
    public static String shareContent;
    public static String shareIconUrl;


    @ViewInject(R.id.tv_inviteFans)
    private TextView tv_inviteFans;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friends_classify);

        // Binding must follow setContentView so the annotated views exist to be found.
        ViewUtils.inject(this);

        shareContent = getString(R.string.shareContentUrl);
        shareIconUrl = getString(R.string.shareIconUrl);

        // Must run before any ShareSDK.getPlatform call in the click handlers below.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, for instance after coming back from search.
        SystemUtils.hideSoftKeyBoard(InviteFriendsClassifyActivity.this);

    }

    /**
     * 返回
     * @param v
     */
    @OnClick(R.id.iv_back)
    public void click_ivBack(View v){

        finish();
    }

    /**
     * 去搜索
     * @param v
     */
    @OnClick(R.id.searchLayout)
    public void click_searchLayout(View v){

        ActivityInvietFriendsWeightloss.LaunchSelf(InviteFriendsClassifyActivity.this);
    }

    /**
     * 邀请粉丝
     * @param v
     */
    @OnClick(R.id.tv_inviteFans)
    public void click_tv_inviteFans(View v){

        // 去我的粉丝
        MessageFans_Attention.launch(InviteFriendsClassifyActivity.this,soltelorApplication.getInstance().getUid(),"0");
    }

    /**
     * 邀请朋友圈
     * @param v
     */
    @OnClick(R.id.tv_inviteWeiXinCircle)
    public void click_tv_inviteWeiXinCircle(View v){

        // 微信朋友圈
        Platform.ShareParams sp = new Platform.ShareParams();
        // The same share string serves as the text, the link and the comment, with the icon
        // address as the image.
        sp.setTitle("爱瘦");
        sp.setText(shareContent + "");
        sp.setImageUrl(shareIconUrl+"");
        sp.setUrl(shareContent + "");
        sp.setComment(shareContent+"");
        sp.setShareType(9);
        Platform weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);
        weixin.setPlatformActionListener(shareActionListener); // 设置分享事件回调
        // The outcome comes back through shareActionListener, not as a return value.
        weixin.share(sp);
    }

    /**
     * 邀请新浪
     * @param v
     */
    @OnClick(R.id.tv_inviteSina)
    public void click_tv_inviteSina(View v){

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("爱瘦");
        sp.setText(shareContent + "");
        sp.setImageUrl(shareIconUrl+"");
        sp.setUrl(shareContent + "");
        sp.setComment(shareContent+"");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weixin.setPlatformActionListener(shareActionListener); // 设置分享事件回调
        weixin.share(sp);
    }

    /**
     * 邀请微信好友
     * @param v
     */
    @OnClick(R.id.tv_inviteWeiXin)
    public void click_tv_inviteWeiXin(View v){

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("爱瘦");
        // WeChat friends gets a title link and text prefixed with the title, but no comment,
        // unlike the two handlers above.
        sp.setTitleUrl(shareContent);
        sp.setText("爱瘦:" + shareContent);
        sp.setUrl(shareContent + "");
        sp.setImageUrl(shareIconUrl+"");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        weixin.setPlatformActionListener(shareActionListener); // 设置分享事件回调
        weixin.share(sp);
    }


    /**
     * 邀请QQ
     * @param v
     */
    @OnClick(R.id.tv_inviteQQ)
    public void click_tv_inviteQQ(View v){

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("爱瘦");
        sp.setTitleUrl(shareContent + "");
        sp.setText(shareContent + "");
        sp.setImageUrl(shareIconUrl+"");

        // QQ sets no link URL or share type, only the title link, the text and the image.
        Platform qqq = ShareSDK.getPlatform(this, QQ.NAME);
        qqq.setPlatformActionListener(shareActionListener);
        qqq.share(sp);
    }

    /**
     * One listener serves all four platforms; its callbacks do nothing, so success, failure and
     * cancel give the user no feedback.
     */
    private PlatformActionListener shareActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {


        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
}
