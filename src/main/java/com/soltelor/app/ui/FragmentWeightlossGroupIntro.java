/*
 * Shows the weight-loss group introduction. After the host activity exists, it fills an ID label
 * from the system config's uid and loads the user's avatar URL into the header image. It then
 * makes the join field open ActivityGroupSquare. Views are looked up through
 * getActivity().findViewById after onCreateView has inflated the layout.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentWeightlossGroupIntro extends BaseFragment implements View.OnClickListener{
    private final String Tag = FragmentWeightlossGroupIntro.class.getSimpleName();
    private Context mContext = null;
    private TextView mAishouIdText=null;
    private ImageView ivHeader=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attaching because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_weightloss_group_intro, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAishouIdText=(TextView)getActivity().findViewById(R.id.aishou_id_text_view);
        ConfigSolteLorSystem cfg= InitAppManager.getInstance(mContext).getSolteLorSysConfig();
        String uid=cfg.getUid();
        // The uid is shown after a fixed Chinese label prefix.
        mAishouIdText.setText("爱瘦号："+uid);
        ivHeader=(ImageView)getActivity().findViewById(R.id.iv_head_img);
        String heardUrl=PersonalDataManager.getInstance(getActivity()).getPersonalData().mIconUrl;
        // TextUtils.isEmpty covers both null and an empty URL; in either case no load starts and
        // the image view keeps its layout content.
        if(!TextUtils.isEmpty(heardUrl)){
            // ImageLoader loads the image asynchronously with the shared display options held by
            // soltelorApplication.
            ImageLoader.getInstance().displayImage(heardUrl, ivHeader, soltelorApplication.options);
        }

        LinearLayout joinGroupField=(LinearLayout)getActivity().findViewById(R.id.weightloss_group_join_in_field);
        joinGroupField.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.weightloss_group_join_in_field:{
                // The join field is the only clickable view registered here, so it is the only
                // case handled.
                ActivityGroupSquare.LaunchSelf(getActivity());
            }
        }
    }
}
