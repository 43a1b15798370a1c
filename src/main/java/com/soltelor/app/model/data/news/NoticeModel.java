/*
 * Collects unread counters from a JSON object into four optional sections and sums them into badge
 * totals. getInstance fills broad, friend and notice from their nested objects, each left null
 * when its key is absent or the JSON object is null. privateMsg is not filled by getInstance, so
 * it stays null unless it is assigned elsewhere. getTotalCount adds every section that is present,
 * while getNewsCount leaves out broad info and friend fans.
 */
package com.soltelor.app.model.data.news;

import java.io.Serializable;

import org.json.JSONObject;

public class NoticeModel implements Serializable{
    private static final long serialVersionUID = -3342976626663982179L;

    public Broad broad = null;
    public Notice notice = null;
    public Friend friend = null;
    public PrivateMsg privateMsg = null;

    /**
     * Null sections add nothing. Example: broad.info 2, notice total 3, fans 1, privateMsg null
     * gives 2+3+1 = 6.
     */
    public int getTotalCount(){
        int total = 0;
        if(broad != null){
            total += broad.info;
        }
        if(notice != null){
            total += notice.getTotalCount();
        }
        if(friend != null){
            total += friend.fans;
        }
        if(privateMsg != null){
            total += privateMsg.count;
        }
        return total;
    }

    /**
     * Counts only the notice total and privateMsg; with the same example as getTotalCount the
     * result is 3.
     */
    public int getNewsCount(){
        int total = 0;
        if(notice != null){
            total += notice.getTotalCount();
        }
        if(friend != null){

        }
        if(privateMsg != null){
            total += privateMsg.count;
        }
        return total;
    }

    public static NoticeModel getInstance(JSONObject json){
        NoticeModel nm = null;
        if(json == null){

        }else{
            nm = new NoticeModel();
            nm.broad = Broad.getInstance(json.optJSONObject("broad"));
            nm.friend = Friend.getInstance(json.optJSONObject("friend"));
            nm.notice = Notice.getInstance(json.optJSONObject("notice"));
        }
        return nm;
    }

    /**
     * Has no JSON factory, so count is set only by direct assignment.
     */
    public static class PrivateMsg implements Serializable{
        private static final long serialVersionUID = 9108133708797558687L;

        public int count = 0;

    }

    public static class Friend implements Serializable{
        private static final long serialVersionUID = -2894347570519556958L;

        public int fans = 0;

        public static Friend getInstance(JSONObject json){
            Friend f = null;
            if(json == null){

            }else{
                f = new Friend();
                f.fans = json.optInt("fans");
            }
            return f;
        }
    }

    public static class Notice implements Serializable{
        private static final long serialVersionUID = -2894347570519556958L;

        public int atme = 0;
        public int reply = 0;
        public int forward = 0;
        public int system = 0;
        public int group = 0;
        public int praise = 0;
        public int answers = 0;
        public int pcount = 0;

        /**
         * Only atme, reply, system, group and praise are summed; forward, answers and pcount are
         * left out. Example: atme 1, reply 2, forward 5 gives 3.
         */
        public int getTotalCount(){
            return atme+reply+system+group+praise;
        }

        public static Notice getInstance(JSONObject json){
            Notice n = null;
            if(json == null){

            }else{
                n = new Notice();
                n.atme = json.optInt("atme");
                n.reply = json.optInt("reply");
                n.forward = json.optInt("forward");
                // The system counter comes from the key "sys", not "system".
                n.system = json.optInt("sys");
                n.group = json.optInt("group");
                n.praise = json.optInt("praise");
                n.answers = json.optInt("answers");
                n.pcount = json.optInt("pcount");
            }
            return n;
        }
    }

    public static class Broad implements Serializable{
        private static final long serialVersionUID = -2894347570519556958L;

        public int info = 0;

        public static Broad getInstance(JSONObject json){
            Broad b = null;
            if(json == null){

            }else{
                b = new Broad();
                b.info = json.optInt("info");
            }
            return b;
        }
    }
}
