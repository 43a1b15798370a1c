/*
 * Shows the user's thin-bean balance beside four gift slots and answers a tap on any slot's
 * exchange button with a success or a not-enough dialog. onCreate first builds the views in
 * initView, then getUserThinBeanNum asks ThinBeanService for the balance and writes it into
 * thinBeanNum and the header text. onClick parses each slot's price back out of its price text and
 * compares all four prices with the stored balance. The dialog is chosen only from these local
 * values, and until the balance reply arrives thinBeanNum is 0.
 */
package com.soltelor.app.control.activity.giftbythinbean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.thinbean.ThinBeanService;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.DialogThinBeanGiftNotEnough;
import com.soltelor.app.ui.dialog.DialogThinBeanGiftSuccess;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 爱瘦豆兑换礼品的界面
 */
public class GiftByThinBeanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_head_icon; //头像
    private TextView tv_user_bean_number; //豆豆数量
    private UserBase user; //用户信息

    private View firstGift_view;  //第一个兑换礼品view
    private View secondGift_view;  //第二个兑换礼品view
    private View thirdGift_view;  //第三个兑换礼品view
    private View fourthGift_view;  //第四个兑换礼品view

    private TextView tv_second_gift_beanNum;  //第二个兑换礼品 所需要豆豆数量
    private TextView tv_first_gift_beanNum;  //第一个兑换礼品 所需要豆豆数量
    private TextView tv_third_gift_beanNum;   //第三个兑换礼品 所需要豆豆数量
    private TextView tv_fourth_gift_beanNum;   //第四个兑换礼品 所需要豆豆数量

    /**
     * Balance from the last successful reply. It stays 0 until that reply arrives, so an early tap
     * on any button compares the prices against 0.
     */
    private int thinBeanNum; //用户豆豆数量
    /**
     * Holds the activity so the anonymous listeners below can pass it on as a Context.
     */
    private Context context = this;

    /**
     * Opens this screen with an explicit intent. No extras are sent, and onCreate reads none.
     */
    public static void lunch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GiftByThinBeanActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_by_thinbean);

        // initView must run first, because the balance reply writes into tv_user_bean_number,
        // which initView looks up.
        initView();

        getUserThinBeanNum();
    }

    private void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this); //返回
        //用户头像 和 豆豆数量
        iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon); //用户头像
        tv_user_bean_number = (TextView) findViewById(R.id.tv_user_bean_number); //用户已有的豆豆数
        // Account data from the application. Its face URL sets the avatar, and its nickname is
        // passed on when the avatar is tapped.
        user = soltelorApplication.getInstance().getAccountBean(); //用户数据
        String headIcon = user.getFaceurl(); //头像icon
        LogUtils.d("--->headIcon  " + headIcon);
        ImageLoader.getInstance().displayImage(headIcon, iv_head_icon); //加载用户icon
        iv_head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current user's own home page, using the uid held by the application.
                UserHomePage1Activity.lauchSelf(context, soltelorApplication.getInstance().getUid(), user.nickname, true);
            }
        });

        //兑换礼品第一个包的view
        firstGift_view = findViewById(R.id.firstGift_view);
        // Each slot is the same item layout, so every lookup is scoped to that slot's container
        // view to reach its own children.
        ImageView iv_first_gift_icon = (ImageView) firstGift_view.findViewById(R.id.iv_gift_icon); //礼品图标
        TextView tv_first_gift_title = (TextView) firstGift_view.findViewById(R.id.tv_gift_title); //礼品标题
        TextView tv_first_limit_num = (TextView) firstGift_view.findViewById(R.id.tv_limitNum); //每人限量多少个
        // The first slot's icon, title and price are not set in code, so its price text comes from
        // the layout. onClick still parses it, so it must also be "x" followed by digits.
        tv_first_gift_beanNum = (TextView) firstGift_view.findViewById(R.id.tv_beanNum); //兑换这个礼品所用的豆豆数量
        Button btn_first_exchange_gift = (Button) firstGift_view.findViewById(R.id.btn_exchange_gift); //立即兑换
        // All four buttons share the id R.id.btn_exchange_gift from the item layout, so onClick
        // receives the same id from each of them and cannot tell which gift was chosen.
        btn_first_exchange_gift.setOnClickListener(this); //兑换豆豆的事件

        //兑换礼品第二个包的view
        secondGift_view = findViewById(R.id.secondGift_view);
        ImageView iv_second_gift_icon = (ImageView) secondGift_view.findViewById(R.id.iv_gift_icon); //礼品图标
        TextView tv_second_gift_title = (TextView) secondGift_view.findViewById(R.id.tv_gift_title); //礼品标题
        TextView tv_second_limit_num = (TextView) secondGift_view.findViewById(R.id.tv_limitNum); //每人限量多少个
        tv_second_gift_beanNum = (TextView) secondGift_view.findViewById(R.id.tv_beanNum); //兑换这个礼品所用的豆豆数量
        Button btn_second_exchange_gift = (Button) secondGift_view.findViewById(R.id.btn_exchange_gift); //立即兑换

        iv_second_gift_icon.setImageResource(R.drawable.icon_thinbean_recharge_card_50);
        tv_second_gift_title.setText("50元手机充值卡移动联通电信（仅限前50名）");
        // Prices are stored as text only. onClick drops the first character and parses the rest,
        // so "x4999" becomes 4999.
        tv_second_gift_beanNum.setText("x4999");

        btn_second_exchange_gift.setOnClickListener(this);

        //兑换礼品第三个包的view
        thirdGift_view = findViewById(R.id.thirdGift_view);
        ImageView iv_third_gift_icon = (ImageView) thirdGift_view.findViewById(R.id.iv_gift_icon); //礼品图标
        TextView tv_third_gift_title = (TextView) thirdGift_view.findViewById(R.id.tv_gift_title); //礼品标题
        TextView tv_third_limit_num = (TextView) thirdGift_view.findViewById(R.id.tv_limitNum); //每人限量多少个
        tv_third_gift_beanNum = (TextView) thirdGift_view.findViewById(R.id.tv_beanNum); //兑换这个礼品所用的豆豆数量

        Button btn_third_exchange_gift = (Button) thirdGift_view.findViewById(R.id.btn_exchange_gift); //立即兑换
        iv_third_gift_icon.setImageResource(R.drawable.icon_thinbean_aishouwuyou);
        tv_third_gift_title.setText("爱瘦特供：无忧减肥茶 清肠排毒 绿色健康（仅限前20名）");
        tv_third_gift_beanNum.setText("x6999");
        btn_third_exchange_gift.setOnClickListener(this);

        //兑换礼品第四个包的view
        fourthGift_view = findViewById(R.id.fourthGift_view);
        ImageView iv_fourth_gift_icon = (ImageView) fourthGift_view.findViewById(R.id.iv_gift_icon); //礼品图标
        TextView tv_fourth_gift_title = (TextView) fourthGift_view.findViewById(R.id.tv_gift_title); //礼品标题
        TextView tv_fourth_limit_num = (TextView) fourthGift_view.findViewById(R.id.tv_limitNum); //每人限量多少个
        tv_fourth_gift_beanNum = (TextView) fourthGift_view.findViewById(R.id.tv_beanNum); //兑换这个礼品所用的豆豆数量
        Button btn_fourth_exchange_gift = (Button) fourthGift_view.findViewById(R.id.btn_exchange_gift); //立即兑换

        iv_fourth_gift_icon.setImageResource(R.drawable.icon_thinbean_running_machine);
        tv_fourth_gift_title.setText("静音多动能家用减肥踏步机（仅限前10名）");
        tv_fourth_gift_beanNum.setText("x19999");

        btn_fourth_exchange_gift.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: //返回
                finish();
                break;
            // Reached by a tap on any of the four exchange buttons, because they share this id.
            case R.id.btn_exchange_gift: //兑换豆豆的事件
                //将字符串转换为数字
                String firstGiftBeanStr = tv_first_gift_beanNum.getText().toString();
                // substring(1, length) removes the leading "x". A text without digits after it
                // would make parseInt throw NumberFormatException out of the click handler.
                int first_gift_beanNum = Integer.parseInt(firstGiftBeanStr.substring(1, firstGiftBeanStr.length()));
                String secondGiftBeanStr = tv_second_gift_beanNum.getText().toString();
                int second_gift_beanNum = Integer.parseInt(secondGiftBeanStr.substring(1, secondGiftBeanStr.length()));
                String thirdGiftBeanStr = tv_third_gift_beanNum.getText().toString();
                int third_gift_beanNum = Integer.parseInt(thirdGiftBeanStr.substring(1, thirdGiftBeanStr.length()));
                String fourthGiftBeanStr = tv_fourth_gift_beanNum.getText().toString();
                int fourth_gift_beanNum = Integer.parseInt(fourthGiftBeanStr.substring(1, fourthGiftBeanStr.length()));

                // Success is chosen when the balance reaches at least one of the four prices,
                // whichever button was tapped. For example, with a balance of 5000 and prices
                // 4999, 6999 and 19999, tapping the 19999 button still shows the success dialog.
                if (thinBeanNum >= first_gift_beanNum||thinBeanNum >= second_gift_beanNum
                        ||thinBeanNum >= third_gift_beanNum||thinBeanNum >= first_gift_beanNum
                        ||thinBeanNum >= fourth_gift_beanNum) {
                    // A new dialog is created on each tap, and its confirm button only dismisses
                    // it.
                    DialogThinBeanGiftSuccess dialogThinBeanGiftSuccess = new DialogThinBeanGiftSuccess(context);
                    dialogThinBeanGiftSuccess.show();
                    dialogThinBeanGiftSuccess.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {   //兑换成功弹框的 返回按钮
                            dialogThinBeanGiftSuccess.dismiss();
                        }
                    });
                } else {
                    // Shown when the balance is below every parsed price, including at 0 before
                    // the balance has loaded.
                    DialogThinBeanGiftNotEnough dialogThinBeanGiftNotEnough = new DialogThinBeanGiftNotEnough(context);
                    dialogThinBeanGiftNotEnough.show();
                    dialogThinBeanGiftNotEnough.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  //兑换失败弹框的 返回按钮
                            dialogThinBeanGiftNotEnough.dismiss();
                        }
                    });
                }

                break;
        }
    }

    //获取用户爱瘦豆数量
    private void getUserThinBeanNum() {
        // Requests the balance for the application's uid. Only the success callback does anything;
        // no network, start, failure and finish are left empty, so the text keeps its layout value
        // in those cases.
        ThinBeanService.getInstance().getUserThinBean(context, soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject res) {
                // The balance is taken only when the HTTP status is 200, the body is non-null,
                // code equals CODE_SUCCESS and a result key exists. Any other reply leaves
                // thinBeanNum and the text unchanged.
                if (statusCode == 200 && res != null) {
                    LogUtils.d("-----res " + res);
                    if (res.has("code") && res.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
                        if (res.has("result")) {
                            JSONObject result = res.optJSONObject("result");
                            // optInt yields 0 when thinBean is missing or cannot be read as a
                            // number.
                            thinBeanNum = result.optInt("thinBean"); //爱瘦豆数量
                            LogUtils.d("---->thinBeanNum " + thinBeanNum);
                            // Prefixing "" turns the number into a CharSequence. setText with a
                            // bare int would be taken as a string resource id.
                            tv_user_bean_number.setText("" + thinBeanNum); //设置用户的豆数量
                        }
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable error, JSONObject res) {

            }

            @Override
            public void onLoadingFinish() {

            }
        });
    }
}
