/*
 * getData reads only id, ctime and "nowweight", leaving iconurl and imgurl null. A null obj throws
 * a NullPointerException to the caller; a missing or non-numeric "nowweight" yields NaN through
 * optDouble, and the cast keeps it NaN as a float.
 */
package com.soltelor.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重测量记录
 *
 */
public class Weight extends Entity {


    private static final long serialVersionUID = 1L;
    public int id; // id
    public String iconurl; // 上传体重的图片地址
    public String imgurl; // 上传体重的图片地址
    public float weight; // 体重
    public String ctime; // 时间

    /**
     * 体重记录数据解析
     *
     * @param obj--JSONObject
     * @throws NullPointerException
     * @throws JSONException       解析异常
     */
    public static Weight getData(JSONObject obj) throws JSONException,
            NullPointerException {
        if (obj == null)
            throw new NullPointerException();
        Weight weight = new Weight();
        try {
            weight.id = obj.optInt("id");
            weight.ctime = obj.optString("ctime");
            weight.weight = (float) obj.optDouble("nowweight");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }


}
