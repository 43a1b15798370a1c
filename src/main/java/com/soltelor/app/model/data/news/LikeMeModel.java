/*
 * Parses a paged list of likes from a JSON object into serializable objects. The top-level
 * newInstance reads "next" and walks the "list" array, passing each element to
 * LikeInfo.newInstance, which in turn builds its LikeUser from the nested "user" object. Each
 * factory returns null for a null JSON object, and the list loop drops any null entries that
 * result. A LikeInfo can also be turned into a TrendsModel that carries its post id, text, images
 * and time.
 */
package com.soltelor.app.model.data.news;

import android.content.Context;

import com.soltelor.app.model.data.trends.TrendsModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeMeModel implements Serializable{

    /**
     *赞论列表信息
     */
    private static final long serialVersionUID = 1657956851278423271L;

    /**
     * Paging cursor read from "next"; optInt leaves it at 0 when the key is absent or not a
     * number.
     */
    public int next = 0;

    public ArrayList<LikeInfo> list = new ArrayList<LikeInfo>();



    public static class LikeInfo implements Serializable{
        private static final long serialVersionUID = 1888999026199661059L;

        public LikeUser user = null;

        public String content = "";

        public String iconurl = "";

        public String imgurl = "";

        public String ptime = "";

        public int id = 0;

        public int pid = 0;

        /**
         * Maps pid, not id, into mId, so the TrendsModel points at the liked post; user and id are
         * not carried over.
         */
        public TrendsModel toTrendsModel(Context context){
            TrendsModel nModel = new TrendsModel();
            nModel.mId = pid;
            nModel.mContent = content;
            nModel.mIconUrl = iconurl;
            nModel.mImgUrl = imgurl;
            nModel.mTime = ptime;
            return nModel;
        }

        /**
         * Keys that are missing become "" or 0 through optString and optInt, and a missing or
         * non-object "user" leaves user null.
         */
        public static LikeInfo newInstance(JSONObject json){
            LikeInfo info = null;
            if(json == null){

            }else{
                info = new LikeInfo();
                info.user = LikeUser.newInstance(json.optJSONObject("user"));
                info.content = json.optString("content");
                info.iconurl = json.optString("iconurl");
                info.id = json.optInt("id");
                info.pid = json.optInt("pid");
                info.ptime = json.optString("ptime");
                info.imgurl = json.optString("imgurl");
            }
            return info;
        }
    }

    public static class LikeUser implements Serializable{
        private static final long serialVersionUID = 748026939627723858L;

        public int uid = 0;

        public String nickname = "";

        public String iconurl = "";

        public static LikeUser newInstance(JSONObject json){
            LikeUser user = null;
            if(json == null){

            }else{
                user = new LikeUser();
                user.iconurl = json.optString("iconurl");
                user.nickname = json.optString("nickname");
                user.uid = json.optInt("uid");
            }
            return user;
        }
    }

    public static LikeMeModel newInstance(JSONObject json){
        LikeMeModel model = null;
        if(json == null){

        }else{
            model = new LikeMeModel();
            model.next = json.optInt("next");
            JSONArray ja = json.optJSONArray("list");
            // An absent or empty array leaves list as the empty ArrayList created with the model,
            // never null.
            if(ja != null && ja.length() > 0){
                for(int i=0; i<ja.length(); i++){
                    // optJSONObject gives null for an element that is not an object; newInstance
                    // then returns null, and the check keeps it out of list.
                    LikeInfo info = LikeInfo.newInstance(ja.optJSONObject(i));
                    if(info != null){
                        model.list.add(info);
                    }
                }
            }
        }
        return model;
    }
}
