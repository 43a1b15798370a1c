/*
 * Parses a group's weekly weight list into one GroupWeekWeightModel per member, each holding an
 * AishouWeight for every day from Sunday to Saturday. parseJsonToArr walks the list in order and
 * starts a new member whenever the uid differs from the previous entry. It hands each entry to
 * addData, which copies the member's profile, finds the weekday of its ctime and stores the weight
 * through setWeekValues. setWeekValues marks the day as having data and decides loss by comparing
 * the weight with the nearest earlier day already stored, or with the initial weight. After
 * parsing, the arrive flags of every member are rewritten from the latest weekday seen.
 */
package com.soltelor.app.model.data.weightloss;

import com.soltelor.app.utils.DateFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupWeekWeightModel implements Serializable {
    private static final long serialVersionUID = -1995648836965179418L;
    /**
     * Profile fields are overwritten by every entry of the member, so the values from the last
     * entry win.
     */
    public String headUrl = "";
    public String nickName = "";
    public int uid = 0;
    /**
     * startDate and endDate are the stime and etime passed to parseJsonToArr, not values read from
     * the JSON.
     */
    public String startDate = "";
    public String endDate = "";
    public double initWeight = 0.00d;
    public double targetWeight = 0.00d;
    /**
     * Day slots are created up front, so they are never null; setWeekValues addresses them as 1
     * for sunday through 7 for saturday.
     */
    public AishouWeight sunday = new AishouWeight();
    public AishouWeight monday = new AishouWeight();
    public AishouWeight tuesday = new AishouWeight();
    public AishouWeight wednesday = new AishouWeight();
    public AishouWeight thursday = new AishouWeight();
    public AishouWeight firday = new AishouWeight();
    public AishouWeight saturday = new AishouWeight();

    /**
     * Formats with one decimal place, so 65.26 becomes "65.3". String.format uses the default
     * locale, so the decimal separator may be a comma.
     */
    public static String getString4Display(double weight) {
        return String.format("%1$.1f", weight);
    }

    /**
     * Per-day state of one member; has and arrive start false and loss starts true.
     */
    public static class AishouWeight implements Serializable {
        public boolean has = false;// 是否有数据，解析到当天体重时置为true
        public boolean arrive = false;// 是否已经到来，在解析服务器端返回数据时会置为true并且和重置值会在解析服务器端返回数据时进行
        /**
         * 默认为减肥成功减，体重降低，反之为减肥不成功
         */
        public boolean loss = true;
        public double weight = 0.00d;
        public String weight4Display = "";

        /**
         * Call this instead of assigning weight directly, so that weight4Display stays in step
         * with weight.
         */
        public void setWeight(double weight) {
            this.weight = weight;
            this.weight4Display = String.format("%1$.1f", this.weight);
        }
    }

    /**
     * Returns null when "list" is absent or empty, and throws JSONException when jsonStr itself is
     * not valid JSON. Entries must arrive grouped by uid, because a new member is started whenever
     * the uid changes.
     */
    public static ArrayList<GroupWeekWeightModel> parseJsonToArr(String stime,
            String etime, String jsonStr, boolean needFilter)
            throws JSONException {
        ArrayList<GroupWeekWeightModel> gwwms = null;
        GroupWeekWeightModel gwwm = null;

        JSONObject jobj = new JSONObject(jsonStr);
        JSONArray ja = jobj.optJSONArray("list");
        // maxWeekDay is shared by all members, so the filter below uses the latest weekday in the
        // whole list, not per member. It starts at 1, so Sunday always counts as arrived when
        // filtering.
        int maxWeekDay = 1;
        if (ja != null && ja.length() > 0) {
            gwwms = new ArrayList<GroupWeekWeightModel>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject data = ja.optJSONObject(i);
                // Only the previous entry's uid is compared, so a member whose entries are not
                // adjacent becomes two models.
                if (gwwm != null) {
                    int uid = data.optInt("uid");
                    if (gwwm.uid == uid) {
                        maxWeekDay = addData(gwwm, data, stime, etime,
                                maxWeekDay);
                    } else {
                        // The model is added to the list before addData fills it; the list holds
                        // the same reference, so later entries of this member still update it.
                        gwwm = new GroupWeekWeightModel();
                        gwwms.add(gwwm);
                        maxWeekDay = addData(gwwm, data, stime, etime,
                                maxWeekDay);
                    }
                } else {
                    gwwm = new GroupWeekWeightModel();
                    gwwms.add(gwwm);
                    maxWeekDay = addData(gwwm, data, stime, etime, maxWeekDay);
                }
            }
        }

        if (gwwms != null && gwwms.size() > 0) {
            // With filtering, every member gets arrive true for days up to maxWeekDay and false
            // for later days. Example: a latest entry on a Wednesday gives maxWeekDay 4, so sunday
            // to wednesday become true and thursday to saturday false, even for members with no
            // Wednesday entry. A value above 7 matches no case and leaves the flags as
            // setWeekValues set them.
            if (needFilter) {
                switch (maxWeekDay) {
                    case 1:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = false;
                            g.tuesday.arrive = false;
                            g.wednesday.arrive = false;
                            g.thursday.arrive = false;
                            g.firday.arrive = false;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 2:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = false;
                            g.wednesday.arrive = false;
                            g.thursday.arrive = false;
                            g.firday.arrive = false;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 3:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = true;
                            g.wednesday.arrive = false;
                            g.thursday.arrive = false;
                            g.firday.arrive = false;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 4:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = true;
                            g.wednesday.arrive = true;
                            g.thursday.arrive = false;
                            g.firday.arrive = false;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 5:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = true;
                            g.wednesday.arrive = true;
                            g.thursday.arrive = true;
                            g.firday.arrive = false;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 6:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = true;
                            g.wednesday.arrive = true;
                            g.thursday.arrive = true;
                            g.firday.arrive = true;
                            g.saturday.arrive = false;
                        }
                        break;
                    case 7:
                        for (GroupWeekWeightModel g : gwwms) {
                            g.sunday.arrive = true;
                            g.monday.arrive = true;
                            g.tuesday.arrive = true;
                            g.wednesday.arrive = true;
                            g.thursday.arrive = true;
                            g.firday.arrive = true;
                            g.saturday.arrive = true;
                        }
                        break;
                }
            } else {
                // Without filtering, every day counts as arrived whether or not it has data; has
                // still tells which days carry a weight.
                for (GroupWeekWeightModel g : gwwms) {
                    g.sunday.arrive = true;
                    g.monday.arrive = true;
                    g.tuesday.arrive = true;
                    g.wednesday.arrive = true;
                    g.thursday.arrive = true;
                    g.firday.arrive = true;
                    g.saturday.arrive = true;
                }
            }
        }

        return gwwms;
    }

    /**
     * Returns the larger of maxWeekDay and this entry's weekday, so the caller must feed the
     * result back in for the next entry.
     */
    private static int addData(GroupWeekWeightModel gwwm, JSONObject data,
            String stime, String etime, int maxWeekDay) {
        gwwm.nickName = data.optString("nickname");
        gwwm.headUrl = data.optString("iconurl");
        // optDouble gives NaN for a missing key. Any comparison with NaN in setWeekValues is
        // false, so for such a member loss becomes false.
        gwwm.initWeight = data.optDouble("initweight");
        gwwm.targetWeight = data.optDouble("targetweight");
        gwwm.uid = data.optInt("uid");
        gwwm.startDate = stime;
        gwwm.endDate = etime;

        double nowweight = data.optDouble("nowweight");
        String currentTime = data.optString("ctime");
        // The result is read as 1 for Sunday through 7 for Saturday, matching the cases of
        // setWeekValues; it also raises maxWeekDay above.
        int weekDay = DateFormatUtil.dateParseToWeek(currentTime);
        if (maxWeekDay < weekDay) {
            maxWeekDay = weekDay;
        }
        setWeekValues(weekDay, gwwm, nowweight);

        return maxWeekDay;
    }

    /**
     * loss is true when the new weight is equal to or below the reference, which is the nearest
     * earlier day of the week that has data, else initWeight. Example: initWeight 70, Monday 69.5
     * and Wednesday 69.8 with no Tuesday entry: Wednesday compares with Monday, 69.5 >= 69.8 is
     * false, so wednesday.loss is false.
     */
    private static void setWeekValues(int weekDay, GroupWeekWeightModel gwwm,
            double nowweight) {
        // The reference depends on entries already processed. A day handled before an earlier day
        // of the week is compared with whatever was stored at that time. A second entry for the
        // same weekday overwrites the weight, and loss is recomputed against earlier days, not
        // against the replaced value. A weekday outside 1 to 7 stores nothing.
        switch (weekDay) {
            case 1:
                gwwm.sunday.arrive = true;
                gwwm.sunday.has = true;
                gwwm.sunday.setWeight(nowweight);
                // Sunday has no earlier day in the week, so it always compares with the initial
                // weight.
                gwwm.sunday.loss = gwwm.initWeight >= nowweight ? true : false;
                break;
            case 2:
                gwwm.monday.arrive = true;
                gwwm.monday.has = true;
                gwwm.monday.setWeight(nowweight);
                // Monday's only earlier day is Sunday; each later case adds one more step to the
                // same nearest-first fallback.
                if (gwwm.sunday.has) {
                    gwwm.monday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.monday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
            case 3:
                gwwm.tuesday.arrive = true;
                gwwm.tuesday.has = true;
                gwwm.tuesday.setWeight(nowweight);
                if (gwwm.monday.has) {
                    gwwm.tuesday.loss = gwwm.monday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.sunday.has) {
                    gwwm.tuesday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.tuesday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
            case 4:
                gwwm.wednesday.arrive = true;
                gwwm.wednesday.has = true;
                gwwm.wednesday.setWeight(nowweight);
                // Days without data are skipped until one with data is found, so Wednesday after
                // an empty Tuesday uses Monday or Sunday.
                if (gwwm.tuesday.has) {
                    gwwm.wednesday.loss = gwwm.tuesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.monday.has) {
                    gwwm.wednesday.loss = gwwm.monday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.sunday.has) {
                    gwwm.wednesday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.wednesday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
            case 5:
                gwwm.thursday.arrive = true;
                gwwm.thursday.has = true;
                gwwm.thursday.setWeight(nowweight);
                if (gwwm.wednesday.has) {
                    gwwm.thursday.loss = gwwm.wednesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.tuesday.has) {
                    gwwm.thursday.loss = gwwm.tuesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.monday.has) {
                    gwwm.thursday.loss = gwwm.monday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.sunday.has) {
                    gwwm.thursday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.thursday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
            case 6:
                gwwm.firday.arrive = true;
                gwwm.firday.has = true;
                gwwm.firday.setWeight(nowweight);
                if (gwwm.thursday.has) {
                    gwwm.firday.loss = gwwm.thursday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.wednesday.has) {
                    gwwm.firday.loss = gwwm.wednesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.tuesday.has) {
                    gwwm.firday.loss = gwwm.tuesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.monday.has) {
                    gwwm.firday.loss = gwwm.monday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.sunday.has) {
                    gwwm.firday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.firday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
            case 7:
                gwwm.saturday.arrive = true;
                gwwm.saturday.has = true;
                gwwm.saturday.setWeight(nowweight);
                // Saturday checks all six earlier days, nearest first, before falling back to the
                // initial weight.
                if (gwwm.firday.has) {
                    gwwm.saturday.loss = gwwm.firday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.thursday.has) {
                    gwwm.saturday.loss = gwwm.thursday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.wednesday.has) {
                    gwwm.saturday.loss = gwwm.wednesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.tuesday.has) {
                    gwwm.saturday.loss = gwwm.tuesday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.monday.has) {
                    gwwm.saturday.loss = gwwm.monday.weight >= nowweight ? true
                            : false;
                } else if (gwwm.sunday.has) {
                    gwwm.saturday.loss = gwwm.sunday.weight >= nowweight ? true
                            : false;
                } else {
                    gwwm.saturday.loss = gwwm.initWeight >= nowweight ? true
                            : false;
                }
                break;
        }
    }
}
