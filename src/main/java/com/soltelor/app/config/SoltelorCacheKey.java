/*
 * Fixed string keys for locally cached data; each constant stores its key once in the constructor,
 * and getKey() returns it unchanged.
 */
package com.soltelor.app.config;

public enum SoltelorCacheKey {

    // 缓存key
    // 本地唯一
    CACHE_FILE_NAMES("soltelorCacheSharepreference"),

    // 广场缓存
    CACHE_DYNAMIC_ALL("cache_dynamic_all"),
    CACHE_DYNAMIC_FRIENDS("cache_dynamic_friends"),
    CACHE_DYNAMIC_HOT("cache_dynamic_hot")
    ,CACHE_TASK_ALARM("cache_task_alarm")
    ,CACHE_JOIN_GROUP_GUIDE("cache_join_group_guide")
    ,CACHE_JOIN_GROUP_TASK_GUIDE("cache_join_group_task_guide")
    ;

    private String key;

    SoltelorCacheKey(String key) {

        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
