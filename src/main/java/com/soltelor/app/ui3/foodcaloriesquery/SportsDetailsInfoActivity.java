/*
 * Shows one sport passed in as a serialized SportsEntity and lets the user favorite it, delete its
 * recorded entry or go on to record it. The lunch method keeps the caller in static fromCtx and
 * starts the screen. onCreate shows the passed data at once, then loads a fresh copy on a worker
 * thread, which posts a Message to mHandler so the views are redrawn on the main thread. Favorite
 * changes go out as xUtils POST requests whose callbacks update entity.favorite and, through
 * fromCtx, ask the launching list to reload its favorites. Deleting runs on its own thread,
 * broadcasts a change and closes the screen.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsDetailsInfoActivity extends BaseActivity implements View.OnClickListener, Observer {

    /**
     * Key under which the launching bundle must carry the SportsEntity; initView throws if it is
     * missing.
     */
    public static final String SLECTEDENTITY = "slectedEntity";

    /**
     * One intent shared by every lunch call; being static, it outlives any single activity
     * instance.
     */
    public static Intent intent;
    /**
     * Caller of the most recent lunch; the favorite callbacks check its runtime type to decide
     * which list screen's handler to notify.
     */
    private static Context fromCtx;

    /**
     * Precondition: ctx must be non-null or a RuntimeException is thrown before anything starts.
     * The bundle should hold SLECTEDENTITY and FoodCaloriesQueryActivity.RECORD_DATE, because
     * onCreate reads both.
     */
    public static void lunch(Context ctx, Bundle bundle) {
        if (intent == null) {
            intent = new Intent();
        }
        if (ctx == null) {
            throw new java.lang.RuntimeException("非法参数异常");
        }
        fromCtx = ctx;
        intent.setClass(ctx, SportsDetailsInfoActivity.class);
        if (bundle != null) {
            // putExtras merges into the reused intent's existing extras, so keys from an earlier
            // launch stay unless this bundle overwrites them.
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
    }

    @ViewInject(R.id.titleLayout)
    private ViewGroup titleRootView;
    @ViewInject(R.id.iv_SportsDetailsInfoActivity_back)
    private ImageView iv_SportsDetailsInfo_back;
    @ViewInject(R.id.tv_SportsDetailsInfoActivity_titleText)
    private TextView tv_SportsDetailsInfo_titleText;
    @ViewInject(R.id.tv_food_title)
    private TextView tv_food_title;
    @ViewInject(R.id.iv_collect)
    private CheckBox iv_collect;
    @ViewInject(R.id.iv_food_img)
    private ImageView iv_food_img;
    @ViewInject(R.id.tv_foods_calories)
    private TextView tv_foods_calories;
    @ViewInject(R.id.tv_foods_calories_unit)
    private TextView tv_foods_calories_unit;
    @ViewInject(R.id.bt_record_heat)
    private Button bt_record_heat;
    @ViewInject(R.id.vgDelete)
    private ViewGroup vgDelete;

    String[] foods_calorie_ComponentArray;
    private SportsEntity entity;
    /**
     * Date of the record shown; it is sent with the delete request and forwarded to the record
     * screen.
     */
    private String recordDate;
    /**
     * Created by the first favorite request and reused by later ones.
     */
    private HttpUtils httpUtils;

    /**
     * Result codes that the worker threads put in msg.what for mHandler.
     */
    public static final int GET_SPORT_DETAIL_SUCC = 0x01;
    public static final int GET_SPORT_DETAIL_FAIL = 0x02;
    public static final int DELETE_SPORT_RECORD_SUCC = 0x03;
    public static final int DELETE_SPORT_RECORD_FAIL = 0x04;

    /**
     * Built while the activity is constructed on the main thread, so messages from worker threads
     * are handled there. Every message closes the loading dialog first. GET_SPORT_DETAIL_FAIL
     * falls to default, so a failed refresh only closes the dialog and keeps the data already
     * shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                case GET_SPORT_DETAIL_SUCC:
                    freshSportDetail();
                    break;

                case DELETE_SPORT_RECORD_FAIL:
                    showToast((String) msg.obj);
                    break;
                case DELETE_SPORT_RECORD_SUCC:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_detailsinfo);
        ViewUtils.inject(this);

        TitleManager.showTitleItem(titleRootView, this.getClass());

        // getExtras() must be non-null here, so the screen can only be opened with a bundle.
        recordDate = getIntent().getExtras().getString(FoodCaloriesQueryActivity.RECORD_DATE);
        LogUtils.d("recordDate:" + recordDate);
        // Order matters: initView sets entity, which both freshSportDetail and getSportDetail read.
        // The screen first shows the passed-in data, then refreshes it from the server.
        initView();
        historyClass.add(this);
        freshSportDetail();
        getSportDetail(entity.id);

    }

    public final static int FIRSTSHOWITEMCOUNT = 4;

    private void initView() {
        // The launching intent must carry a SportsEntity under SLECTEDENTITY.
        entity = (SportsEntity) getIntent().getExtras().getSerializable(SLECTEDENTITY);
        if (entity == null) {
            throw new java.lang.RuntimeException("bundle Illegal abnormal parameter");
        }
        LogUtils.d("entity: id:" + entity.id + " duration:" + entity.duration + " currCalorie:" + entity.currCalorie);

        // Only a recorded sport (with duration or calories) can be deleted
        if (entity.duration <= 0 && entity.currCalorie <= 0) {
            // Example: duration 0 and currCalorie 0 hide the delete row; duration 30 with
            // currCalorie 0 shows it.
            vgDelete.setVisibility(View.GONE);
        } else {
            vgDelete.setVisibility(View.VISIBLE);
        }
        foods_calorie_ComponentArray = getResources().getStringArray(R.array.foods_calorie_Component);

        bt_record_heat.setOnClickListener(this);
        iv_SportsDetailsInfo_back.setOnClickListener(this);

        // CompoundButton also fires this on a programmatic setChecked that changes the state. A
        // request is sent only when the new check differs from entity.favorite.
        iv_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Example: with favorite 0, checking the box sends a collect request. When
                // freshSportDetail calls setChecked(true) for favorite 1, nothing is sent. When a
                // failed collect sets favorite to 0 and then unchecks the box, no cancel is sent.
                if (arg1 && entity.favorite != 1) {
                    SportsCollect(entity.id);
                } else if (!arg1 && entity.favorite == 1) {
                    cancelSportsCollect(entity.id);
                }

            }
        });
        vgDelete.setOnClickListener(this);
    }

    /**
     * Redraws all views from entity: once with the intent's data and again after the server copy
     * arrives. The checkbox is set to match favorite, so the check listener sends no request here.
     */
    private void freshSportDetail() {
        tv_SportsDetailsInfo_titleText.setText(entity.name);
        tv_food_title.setText(entity.name + "");
        ImageLoader.getInstance().displayImage(entity.img, iv_food_img);
        tv_foods_calories.setText(entity.calorie + "");
        tv_foods_calories_unit.setText(entity.calorieUnit);
        if (entity.favorite == 1) {
            iv_collect.setChecked(true);
        } else {
            iv_collect.setChecked(false);
        }

    }

    /**
     * The blocking ApiClient call runs on a new thread. msg starts as FAIL and is switched to SUCC
     * only when the status is 200 and dealwithError2 returns null; a non-200 status sends FAIL
     * with obj left null.
     */
    private void getSportDetail(final int id) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_SPORT_DETAIL_FAIL;
                try {
                    ResponseStream rs = ApiClient.getSportDetail_new(SportsDetailsInfoActivity.this, id,
                            soltelorApplication.getInstance().getUid());

                    LogUtils.d("---->sport detail:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        // A non-null result is the server's error text; it is attached to the FAIL
                        // message.
                        String e = ApiClient.dealwithError2(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            // The sport object sits under result.sport in the response body.
                            root = root.optJSONObject("result");
                            // keep the recorded values, they are not part of the detail response
                            int duration = entity.duration;
                            int currCalorie = entity.currCalorie;
                            // Replaces the whole entity with the server version, including
                            // favorite, so freshSportDetail then shows the server's favorite
                            // state.
                            entity = SportsEntity.getSport(root.optJSONObject("sport"));
                            entity.duration = duration;
                            entity.currCalorie = currCalorie;
                            msg.what = GET_SPORT_DETAIL_SUCC;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parse error, ends up here and sends FAIL
                    // with a network-error text.
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                // Every path posts exactly one message, so the loading dialog is always dismissed.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same worker-thread pattern as getSportDetail; the request carries the whole entity plus
     * recordDate to identify the record.
     */
    private void deleteSportRecord() {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = DELETE_SPORT_RECORD_FAIL;
                try {
                    ResponseStream rs = ApiClient.deleteSportRecord(SportsDetailsInfoActivity.this, entity, recordDate);
                    LogUtils.d("delete food record:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError2(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            msg.what = DELETE_SPORT_RECORD_SUCC;
                            // Broadcasts the "add_food_succ" action before the handler closes this
                            // screen.
                            sendBroadcast(new Intent("add_food_succ"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception, the handler shows this text as a toast through the
                    // DELETE_SPORT_RECORD_FAIL case.
                    msg.obj = "网络异常，请检查网络重试哦～";
                }

                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void setUnderLineForTextView(TextView tv) {
        // setFlags replaces the paint's whole flag set, so anti-aliasing is switched back on
        // afterwards.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_record_heat:
                // A guest is sent to the login chooser and the record screen is not opened.
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(this);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("foodName", "" + entity.name);
                bundle.putInt("food_id", entity.id);
                bundle.putInt("type", 1);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, recordDate);
                FoodsRecordHeatActivity.lunch(SportsDetailsInfoActivity.this, bundle);
                // Closes this screen so that going back from the record screen skips it.
                finish();
                break;
            case R.id.vgDelete:
                deleteSportRecord();
                break;
            case R.id.iv_SportsDetailsInfoActivity_back:
                finish();
                break;
            case R.id.iv_collect:
                // Chooses by favorite alone: 0 means collect, and any other value means cancel.
                if (entity.favorite == 0) {
                    SportsCollect(entity.id);
                } else {
                    cancelSportsCollect(entity.id);
                }
                break;

        }
    }

    /**
     * Adapter pairing nutrient labels with a food's values by position. getCount returns
     * showItemCount, which is 0 until setShowItemCount is called, so the list is empty by default.
     * A count larger than the label array or the 22 values throws an index error in getView.
     */
    private class PartFoodsCalorieComponentAdpter extends BaseAdapter {

        private int showItemCount = 0;
        private String[] foodsComponentArray;
        private List<String> foodsComponentValueList;

        public PartFoodsCalorieComponentAdpter(FoodsEntity entity, String[] foodsComponentArray) {
            this.foodsComponentArray = foodsComponentArray;
            foodsComponentValueList = new ArrayList<String>();
            // The order of these adds must match the order of the labels in foodsComponentArray,
            // since getView pairs them by index.
            foodsComponentValueList.add(entity.fat);
            foodsComponentValueList.add(entity.carbohydrate);
            foodsComponentValueList.add(entity.protein);
            foodsComponentValueList.add(entity.dietaryFiber);
            foodsComponentValueList.add(entity.riboflavin);
            foodsComponentValueList.add(entity.niacin);
            foodsComponentValueList.add(entity.se);
            foodsComponentValueList.add(entity.thiamine);
            foodsComponentValueList.add(entity.phosphorus);
            foodsComponentValueList.add(entity.va);
            foodsComponentValueList.add(entity.vc);
            foodsComponentValueList.add(entity.ve);
            foodsComponentValueList.add(entity.cholesterol);
            foodsComponentValueList.add(entity.carotene);
            foodsComponentValueList.add(entity.ca);
            foodsComponentValueList.add(entity.na);
            foodsComponentValueList.add(entity.k);
            foodsComponentValueList.add(entity.fe);
            foodsComponentValueList.add(entity.cu);
            foodsComponentValueList.add(entity.zn);
            foodsComponentValueList.add(entity.mn);
            foodsComponentValueList.add(entity.mg);
        }

        public int getShowItemCount() {
            return showItemCount;
        }

        public void setShowItemCount(int showItemCount) {
            this.showItemCount = showItemCount;
        }

        @Override
        public int getCount() {
            return showItemCount;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            if (convertView == null) {
                // A recycled convertView is reused as is; only its two texts are overwritten
                // below.
                convertView = View.inflate(SportsDetailsInfoActivity.this, R.layout.item_foods_calorie_component, null);
            }

            TextView item_calore_title = (TextView) convertView.findViewById(R.id.item_calore_title);
            TextView item_calore_value = (TextView) convertView.findViewById(R.id.item_calore_value);
            item_calore_title.setText("" + foodsComponentArray[position]);// 营养成分
            item_calore_value.setText("" + foodsComponentValueList.get(position));// 营养成分值

            return convertView;
        }
    }

    private void SportsCollect(int sportId) {
        // A guest is sent to the login chooser and no request is made; the checkbox stays as the
        // user set it.
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(this);
        } else {

            if (httpUtils == null) {
                httpUtils = new HttpUtils();
            }

            RequestParams params = new RequestParams();
            Map<String, Object> content = new HashMap<String, Object>();
            content.put("sportId", sportId);
            content.put("userId", soltelorApplication.getInstance().getUid() + "");

            JSONObject jsonObject = new JSONObject(content);

            // The body is sent as one query parameter named "json" holding
            // {"sportId":id,"userId":"uid"}.
            params.addQueryStringParameter("json", jsonObject + "");

            httpUtils.send(HttpRequest.HttpMethod.POST, HConst.COLLECSPORTS, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // A network failure only logs: favorite and the checkbox stay as they are.
                    LogUtils.d("------>erro:" + arg1);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    JSONObject res = null;
                    try {
                        res = new JSONObject(arg0.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (res != null) {
                        // On the success code, favorite is set to 1 and the launching list, if it
                        // is one of the two checked types, is told to reload.
                        if (SoltelorResponceCode.CODE_SUCCESS.value == res.optInt("code")) {
                            entity.favorite = 1;
                            if (fromCtx != null && fromCtx instanceof com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity) {
                                ((com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity) fromCtx).getmHandler()
                                        .sendEmptyMessage(SportsQueryActivity.GET_COLLECT_SPORTS);
                                LogUtils.d("----->更新UI");
                            } else if (fromCtx != null && fromCtx instanceof com.soltelor.app.ui3.foodcaloriesquery.QueryFoodsActivity) {
                                ((com.soltelor.app.ui3.foodcaloriesquery.QueryFoodsActivity) fromCtx).getMhandler().sendEmptyMessage(5);
                                LogUtils.d("----->更新UI2");
                            }
                        } else if (101 == res.optInt("code")) {
                            entity.favorite = 0;
                            iv_collect.setChecked(false);
                            Toast.makeText(SportsDetailsInfoActivity.this, "您的收藏已达到上限啦！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other code, or a body that is not JSON, rolls back to
                            // unfavorited in the same order.
                            entity.favorite = 0;
                            iv_collect.setChecked(false);
                        }
                    } else {
                        entity.favorite = 0;
                        iv_collect.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Mirror of SportsCollect against the cancel endpoint. On success it sets favorite to 0 and
     * notifies only a SportsQueryActivity caller. Any other code or an unparsable body sets
     * favorite back to 1 without changing the checkbox.
     */
    private void cancelSportsCollect(int sportId) {
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(this);
        } else {

            if (httpUtils == null) {
                httpUtils = new HttpUtils();
            }

            RequestParams params = new RequestParams();
            Map<String, Object> content = new HashMap<String, Object>();
            content.put("sportId", sportId);
            content.put("userId", soltelorApplication.getInstance().getUid() + "");

            JSONObject jsonObject = new JSONObject(content);

            params.addQueryStringParameter("json", jsonObject + "");

            httpUtils.send(HttpRequest.HttpMethod.POST, HConst.COLLECSPORTSCANCEL, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    LogUtils.d("------>erro:" + arg1);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    JSONObject res = null;
                    try {
                        res = new JSONObject(arg0.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (res != null) {
                        if (SoltelorResponceCode.CODE_SUCCESS.value == res.optInt("code")) {
                            entity.favorite = 0;
                            if (fromCtx != null && fromCtx instanceof com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity) {
                                ((com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity) fromCtx).getmHandler()
                                        .sendEmptyMessage(SportsQueryActivity.GET_COLLECT_SPORTS);
                                LogUtils.d("----->更新UI");
                            }
                        } else {
                            entity.favorite = 1;
                        }
                    } else {
                        entity.favorite = 1;
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        finish();
    }
}
