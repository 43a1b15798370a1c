/*
 * Login entry screen: wires four tappable areas to registration, the Sina Weibo and QQ login
 * flows, and the app's own account login. Both third-party logins use one launcher and differ only
 * in the platform code added to a shared base URL.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.ui.base.BaseFragment;

public class FragmentWeightlossLogin extends BaseFragment implements View.OnClickListener {
    private final String Tag= FragmentWeightlossLogin.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so root layout parameters apply and
        // the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_weightloss_login,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Views are found through the activity, so these ids must be unique in its window.
        Button registerBtn=(Button)getActivity().findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
        RelativeLayout sinaLogin=(RelativeLayout)getActivity().findViewById(R.id.login_sina_part);
        sinaLogin.setOnClickListener(this);
        RelativeLayout qqLogin=(RelativeLayout)getActivity().findViewById(R.id.login_qq_part);
        qqLogin.setOnClickListener(this);
        RelativeLayout aishouLogin=(RelativeLayout)getActivity().findViewById(R.id.login_aishou_part);
        aishouLogin.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_btn:{
                ActivityRegister.LaunchSelf(getActivity());
            }
            break;
            case R.id.login_sina_part:{
                // The URL is the shared base plus the platform constant; the QQ case below builds
                // it the same way.
                String url=HConst.Other_Platform_Login_Url+HConst.Sina_WeiBo;
                ActivityLogin_3rd_Platform.lauchByLogin(getActivity(),url);
            }
            break;
            case R.id.login_qq_part:{
                String url=HConst.Other_Platform_Login_Url+HConst.QQ;
                ActivityLogin_3rd_Platform.lauchByLogin(getActivity(),url);
            }
            break;
            case R.id.login_aishou_part:{
                ActivityLogin.LaunchSelf(getActivity());
            }
            break;
        }
    }
}
