/*
 * Holds the form values for creating a group and turns them into a map of request parameters.
 * ToHashMap copies each field under the key it is sent as and converts the weight-limit switch to
 * 1 or 0. toString gives a one-line text summary of a subset of the fields.
 */
package com.soltelor.app.model.data.weightloss;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GroupCreateModel implements Serializable {

	private static final long serialVersionUID = -32635170520108749L;

	public int mId;
	public String mName = "";
    public String mOath="";
	public String mTargetPeople = "";
    /**
     * mDietSite and mWay start with preset choices, so they are sent even when they are never set.
     */
    public String mDietSite="整体瘦身";
    public String mWay="饮食控制";
	public float mLowWeiglt = 0;
	public float mHighWeiglt = 0;
	public boolean mWeightLimitSwitch = true;
	public String mTarget = "";
	public String mTimeSchedual = "";
	public String mMethod = "";
	public String mLeaderIntro = "";
	public String mGroupRules = "";
	public String mGroupImg = "";
	public String mIntro = "";
	public String mTag = "";

    /**
     * Keys differ from field names; for example, mOath goes under "info" and mLeaderIntro under
     * "selfinfo". Weights are autoboxed to Float and mId to Integer. A null model throws on the
     * first field access.
     */
    public static Map<String,Object> ToHashMap(GroupCreateModel model) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("name",model.mName);
        map.put("info",model.mOath);
        map.put("object",model.mTargetPeople);
        map.put("minweight",model.mLowWeiglt);
        map.put("maxweight",model.mHighWeiglt);
        // true becomes 1 and false becomes 0, so the default true sends stintweight=1.
        map.put("stintweight",model.mWeightLimitSwitch ? 1 : 0);
        map.put("target",model.mTarget);
        map.put("timeinfo",model.mTimeSchedual);
        map.put("method",model.mMethod);
        map.put("selfinfo",model.mLeaderIntro);
        map.put("rule",model.mGroupRules);
        map.put("dietSite",model.mDietSite);
        map.put("way",model.mWay);

        map.put("img",model.mGroupImg);
        map.put("intro",model.mIntro);
        map.put("tag",model.mTag);
        map.put("id",model.mId);
        return map;
    }

    @Override
    public String toString() {
        String ret="";
        ret=ret+"id:"+mId+" name:"+mName
                +" info:"+mOath+" method:"+mMethod
                +" intro:"+mIntro+" rule:"+mGroupRules
                +" tags:"+mTag+" mGroupImg:"+mGroupImg;
        return ret;
    }

}
