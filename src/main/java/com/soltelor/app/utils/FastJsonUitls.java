package com.soltelor.app.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON and beans over fastjson: bean properties are matched to JSON keys by name.
 */
public class FastJsonUitls {

    /** JSON 文本转为 cls 的对象；文本不是 JSON 或不合 cls 时为 null */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 对象转为 JSON 文本 */
    public static String parseBeanToJson(Object bean) {
        return JSON.toJSONString(bean);
    }
}
