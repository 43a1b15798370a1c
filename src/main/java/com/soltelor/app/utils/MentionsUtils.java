/*
 * Holds fixed arrays of short Chinese tip sentences, one array per reminder type, and returns one
 * tip from the chosen array at random. Each public getter passes its own array to pick, which
 * draws from one shared Random; nothing else is stored, so the getters may be called in any order.
 */
package com.soltelor.app.utils;

import java.util.Random;

/**
 * Tip texts for the alarm reminder screen, one kind per alarm type; each call picks one of the
 * kind's tips at random.
 */
public class MentionsUtils {

    /**
     * Created once with the class and reused by every call to pick.
     */
    private static final Random RANDOM = new Random();

    /**
     * Each array must stay non-empty, because pick calls nextInt with its length and nextInt
     * throws for zero.
     */
    private static final String[] TIZHONG = {
            "每天同一时间称体重，数据才有可比性哦",
            "早上起床、排便后空腹称重最准确",
            "体重有小波动很正常，关注一周的趋势就好"
    };
    private static final String[] ZAOCAN = {
            "早餐要吃好，开启一天的代谢",
            "不吃早餐反而容易在午餐吃得更多",
            "早餐搭配一份蛋白质，饱腹感更持久"
    };
    private static final String[] WUCAN = {
            "午餐七分饱，下午不犯困",
            "午餐先吃蔬菜再吃主食，血糖更平稳",
            "少点油炸，多点清蒸和凉拌"
    };
    private static final String[] WANCAN = {
            "晚餐清淡少量，睡前三小时不再进食",
            "晚餐少吃主食，多吃蔬菜",
            "细嚼慢咽，每餐吃够二十分钟"
    };
    private static final String[] FANHOUSANBU = {
            "饭后休息半小时再散步，帮助消化",
            "饭后散步二十分钟，比坐着更有利于控制体重",
            "散步时抬头挺胸，步子迈大一点"
    };
    private static final String[] XIGUAN = {
            "好习惯坚持二十一天就会成为自然",
            "每天多喝水，少喝含糖饮料",
            "早睡早起，睡眠不足更容易发胖"
    };
    private static final String[] YOUYANG = {
            "有氧运动坚持三十分钟以上，燃脂效果更好",
            "运动前热身，运动后拉伸，避免受伤",
            "快走、慢跑、游泳、跳绳都是不错的有氧运动"
    };

    /**
     * nextInt(length) gives an index from 0 to length - 1, so with three tips each of 0, 1 and 2
     * is equally likely and the index never runs past the array.
     */
    private static String pick(String[] tips) {
        return tips[RANDOM.nextInt(tips.length)];
    }

    /** 称体重 */
    public static String getTizhong() {
        return pick(TIZHONG);
    }

    /** 三餐：早餐 */
    public static String getSancanZaocan() {
        return pick(ZAOCAN);
    }

    /** 三餐：午餐 */
    public static String getSancanWucan() {
        return pick(WUCAN);
    }

    /** 三餐：晚餐 */
    public static String getSancanWancan() {
        return pick(WANCAN);
    }

    /** 饭后散步 */
    public static String getFanhousanbu() {
        return pick(FANHOUSANBU);
    }

    /** 习惯改善 */
    public static String getXiguanGaiShang() {
        return pick(XIGUAN);
    }

    /** 有氧运动 */
    public static String getYouyangyundong() {
        return pick(YOUYANG);
    }
}
