/*
 * Holds one comment on a post, built by newInstance from a comment JSON object, with the
 * commenter's profile in the nested CommentUserInfo. The post owner's uid is not read from the
 * JSON; the caller passes it in and it is stored in puid.
 */
package com.soltelor.app.model.data.trends;

import java.io.Serializable;

import org.json.JSONObject;

public class TrendsComment implements Serializable {
    /**
     * 动态评论
     */
    private static final long serialVersionUID = 6304051282607428563L;

    public String rnickname = "";
    public int ruid = 0;
    public int rid = 0;
    public String imgurl = "";
    public String ctime = "";
    public int pid = 0;
    public String iconurl = "";
    public int uid = 0;
    public String origin = "";
    public String content = "";
    public int id = 0;

    public CommentUserInfo user = new CommentUserInfo();
    
    public static TrendsComment newInstance(JSONObject json,int puid) {
        TrendsComment tc = new TrendsComment();
        // Replaces the empty CommentUserInfo assigned at the field declaration.
        tc.user = CommentUserInfo.newInstance(json);
        tc.content = json.optString("content");
        tc.ctime = json.optString("ctime");
        tc.iconurl = json.optString("iconurl");
        tc.id = json.optInt("id");
        tc.imgurl = json.optString("imgurl");
        tc.origin = json.optString("origin");
        tc.pid = json.optInt("pid");
        tc.rid = json.optInt("rid");
        tc.rnickname = json.optString("rnickname");
        tc.ruid = json.optInt("ruid");
        tc.uid = json.optInt("uid");
        tc.puid = puid;
        return tc;
    }
    /**
     * 发送评论时的临时ID
     */
    public long localId = 0;
 
    /**
     * Set only from the newInstance argument; TrendsModel.getTrendsData passes the uid of the post
     * that owns the comment.
     */
    public int puid = 0;
    
    public static class CommentUserInfo implements Serializable {

        private static final long serialVersionUID = 7285747180671289171L;
        public String info = "";
        public String faceurl = "";
        public int utype = 0;
        public String iconurl = "";
        public String nickname = "";
        public int uid = 0;
        
        public static CommentUserInfo newInstance(JSONObject json) {
            CommentUserInfo cui = new CommentUserInfo();
            // A "user" object is required: without it optJSONObject returns null and the next line
            // throws a NullPointerException that nothing here catches.
            JSONObject user = json.optJSONObject("user");
            cui.faceurl = user.optString("faceurl");
            cui.iconurl = user.optString("iconurl");
            cui.info = user.optString("info");
            cui.nickname = user.optString("nickname");
            cui.uid = user.optInt("uid");
            cui.utype = user.optInt("utype");
            return cui;
        }
    }

}
