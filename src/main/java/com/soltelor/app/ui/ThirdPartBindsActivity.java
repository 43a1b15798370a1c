/*
 * Shows a two-row list of third-party accounts and lets the user bind or unbind each one. onCreate
 * seeds datas with one entry per type and no uid. The adapter's getView then fills each entry's
 * binding details from the userInfo config snapshot. The click handler reads the uid that getView
 * copied in to choose between the unbind and bind dialogs. Unbinding goes through ProtocolUnBinds
 * behind a progress dialog, while binding hands off to ActivityLogin_3rd_Platform, and onResume
 * reloads userInfo and redraws the list so a binding made there shows once the user returns.
 */
package com.soltelor.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem.ThirdPartInfo;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.protocol.ProtocolUnBinds;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class ThirdPartBindsActivity extends BaseActivity{
    private ListView lvThridpartInfos = null;
    /**
     * Backs the adapter; its entries are created once in onCreate and are then updated in place by
     * getView and the unbind callback, never replaced.
     */
    private ArrayList<ThirdPartInfo> datas = new ArrayList<ThirdPartInfo>();
    /**
     * Config snapshot whose thirdPartInfos list getView scans to decide each row's status; it is
     * reloaded in onResume and after a successful unbind.
     */
    private ConfigSolteLorSystem userInfo = null;
    private ThirdpartInfoAdapter adapter = null;
    /**
     * Created lazily by showDdl and reused for every later unbind.
     */
    private ProgressDialog progressDdl = null;
    /**
     * Starts this screen from any Context; no extras are passed, because the binding state is read
     * from the stored config.
     */
    public static void lauchSelft(Context context){
        Intent intent = new Intent(context , ThirdPartBindsActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdpartinfo);
        lvThridpartInfos = (ListView)findViewById(R.id.lv_thirdpart_infos);
        // These placeholder entries carry only a type; uid stays empty until getView finds a
        // matching bound entry in userInfo and copies it in.
        ThirdPartInfo qqweibo = new ThirdPartInfo();
        qqweibo.type = "qqdenglu";
        datas.add(qqweibo);
        ThirdPartInfo sinaweibo = new ThirdPartInfo();
        sinaweibo.type =  "sinaweibo";
        datas.add(sinaweibo);
        // Must be read before the adapter is attached, since getView dereferences
        // userInfo.thirdPartInfos for every row.
        userInfo = InitAppManager.getInstance(getApplicationContext()).getSolteLorSysConfig();
        adapter = new ThirdpartInfoAdapter();
        lvThridpartInfos.setAdapter(adapter);
        lvThridpartInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns the same object that getView updated, so its uid tells whether
                // the account is currently bound.
                final ThirdPartInfo tpi = (ThirdPartInfo)adapter.getItem(i);
                // msg stays empty for any type other than the two known ones, leaving the dialog
                // title as just the action text.
                String msg = "";
                if ("sinaweibo".equals(tpi.type)){
                        msg = "新浪微博";
                }
                if ("qqdenglu".equals(tpi.type)){
                    msg = "腾讯微博";
                }
                // A non-empty uid means bound, so the user confirms an unbind; otherwise the user
                // confirms and the bind flow starts.
                if (!TextUtils.isEmpty(tpi.uid)){
                    //已经绑定了,去接除绑定
                    CustomTipsSureCancelDialog ctsc = new CustomTipsSureCancelDialog(ThirdPartBindsActivity.this, CustomTipsSureCancelDialog.TYPE.TipsType_Unbinds, "解除绑定" + msg, new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                        @Override
                        public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
                            try {
                                // The progress dialog is shown before the request so that each
                                // outcome path below can close it through dismissDdl.
                                showDdl();
                                ProtocolUnBinds.unBinds(getApplicationContext(), tpi.type, new ProtocolUnBinds.UnBindsListener() {
                                    @Override
                                    public void onFinish() {
                                            // Listener callbacks may arrive off the UI thread, so
                                            // the dialog and list updates are posted to refreshUi.
                                            refreshUi.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clearing uid is needed because getView only copies
                                                    // in a matching config entry and never clears one,
                                                    // so the click handler would otherwise still treat
                                                    // this row as bound.
                                                    tpi.uid = null;
                                                    // dismissDdl also saves userInfo and notifies the
                                                    // adapter, so the row is redrawn with its new state.
                                                    dismissDdl();
                                                    //刷新右边的值
                                                    userInfo = InitAppManager.getInstance(getApplicationContext()).getSolteLorSysConfig();
                                                }
                                            });
                                        showToast("解绑成功!");
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {
                                        // The base class handleError receives the raw code and
                                        // message; the failure toast itself is shown from the
                                        // posted runnable.
                                        handleError(errorCode,msg);
                                        refreshUi.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDdl();
                                                showToast("解绑失败!");
                                            }
                                        });
                                    }
                                });
                            } catch (JSONException e) {
                                // A JSONException from building the request ends the same way as a
                                // reported error: the dialog closes and the failure toast appears.
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDdl();
                                        showToast("解绑失败!");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {
                        }
                    });
                    ctsc.show();
                }else{
                    //没有绑定,去绑定
                    CustomTipsSureCancelDialog ctsc = new CustomTipsSureCancelDialog(ThirdPartBindsActivity.this, CustomTipsSureCancelDialog.TYPE.TipsType_Binds, "绑定" + msg, new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                        @Override
                        public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
                            // The bind dialog only launches the login screen; the new binding
                            // reaches this list when onResume reloads userInfo after the user
                            // comes back.
                            if ("sinaweibo".equals(tpi.type)){
                                //新浪微薄
                                String url = HConst.Other_Platform_Login_Url + HConst.Sina_WeiBo;
                                ActivityLogin_3rd_Platform.lauchByBind(ThirdPartBindsActivity.this, url);
                            }
                            if ("qqdenglu".equals(tpi.type)){
                                //腾讯微薄
                                String url = HConst.Other_Platform_Login_Url + HConst.QQ;
                                ActivityLogin_3rd_Platform.lauchByBind(ThirdPartBindsActivity.this ,url);
                            }
                        }

                        @Override
                        public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {
                        }
                    });
                    ctsc.show();

                }

            }
        });
    }



    @Override
    protected void onResume() {
        // Reloading here picks up bindings saved while ActivityLogin_3rd_Platform was in front,
        // and notifyDataSetChanged makes getView re-read them.
        userInfo = InitAppManager.getInstance(getApplicationContext()).getSolteLorSysConfig();
        adapter.notifyDataSetChanged();
        super.onResume();
    }
    class ThirdpartInfoAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position doubles as the id, since the two rows are fixed.
            return i;
        }

        class ViewHolder{
            public TextView tvName;
            public TextView tvBingdingStatus;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            View ret = view;
            // A row is inflated only when no recycled view is offered; the holder stored as the
            // tag saves repeated findViewById calls.
            if (ret == null){
                viewHolder = new ViewHolder();
                ret = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_thirdpartinfo,null);
                viewHolder.tvName = (TextView) ret.findViewById(R.id.tv_banding_planform);
                viewHolder.tvBingdingStatus = (TextView) ret.findViewById(R.id.tv_banding);
                ret.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)ret.getTag();
            }
            //显示内容
            ThirdPartInfo tpi = datas.get(i);
            if ("qqdenglu".equals(tpi.type)){
                //腾讯微博
                viewHolder.tvName.setText(R.string.qq_weibo_name);
                // Each row is first reset to the unbound text and black, since a recycled view may
                // still show the bound state of an earlier row.
                viewHolder.tvBingdingStatus.setText(R.string.thirdpart_status_unbind);
                viewHolder.tvBingdingStatus.setTextColor(Color.BLACK);
                // The first config entry of the same type marks the row bound and is copied into
                // tpi, which the click handler later reads; with no match, tpi keeps whatever it
                // already held.
                for (ConfigSolteLorSystem.ThirdPartInfo object : userInfo.thirdPartInfos) {
                    if ("qqdenglu".equals(object.type)){
                        viewHolder.tvBingdingStatus.setText(R.string.thirdpart_status_binded);
                        viewHolder.tvBingdingStatus.setTextColor(Color.RED);
                        tpi.copy(object);
                        break;
                    }
                }

            }
            if ("sinaweibo".equals(tpi.type)){
                //新浪微博
                viewHolder.tvName.setText(R.string.sina_weibo_name);
                viewHolder.tvBingdingStatus.setText(R.string.thirdpart_status_unbind);
                viewHolder.tvBingdingStatus.setTextColor(Color.BLACK);
                for (ThirdPartInfo object : userInfo.thirdPartInfos) {
                    if ("sinaweibo".equals(object.type)){
                        viewHolder.tvBingdingStatus.setText(R.string.thirdpart_status_binded);
                        viewHolder.tvBingdingStatus.setTextColor(Color.RED);
                        tpi.copy(object);
                        break;
                    }
                }
            }
            return ret;
        }
    }


    /**
     * Besides closing the dialog, this persists userInfo with SaveEx and redraws the list; the
     * unbind success, error and exception paths all end here.
     */
    private void dismissDdl(){
        if (null != progressDdl && progressDdl.isShowing()){
            progressDdl.dismiss();
        }
        userInfo.SaveEx();
        adapter.notifyDataSetChanged();
    }
    private void showDdl(){
        // The title and outside-touch cancel are set only when the dialog is first made; later
        // calls just show it again if it is hidden.
        if (null == progressDdl){
            progressDdl = new ProgressDialog(this);
            progressDdl.setCanceledOnTouchOutside(true);
            progressDdl.setTitle("正在解绑..请稍后..");
            progressDdl.show();
        } else if (!progressDdl.isShowing()){
            progressDdl.show();
        }
    }
}
