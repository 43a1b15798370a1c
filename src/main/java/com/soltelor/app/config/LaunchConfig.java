package com.soltelor.app.config;

/**
 * 启动配置项
 */
public class LaunchConfig {


    //是否为发布渠道
    public static boolean IS_PUBLISH_CHANNEL = false ;

}
