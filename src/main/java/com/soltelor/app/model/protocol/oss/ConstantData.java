/*
 * Holds the fixed strings used to request an OSS upload key and to name upload directories: the
 * request root paths taken from HConst, the query parameter names and values, the upload content
 * type, and the directory name for each feature.
 */
package com.soltelor.app.model.protocol.oss;

import com.soltelor.app.config.HConst;

/**
 * OSS相关常量
 * 
 */
public class ConstantData {
	public static final String KEY_REQUEST_ROOT_PATH = HConst.OSS_REQUEST_ROOT_PATH;
	public static final String OSS_KEY_REQUEST_ROOT_PATH = HConst.OSS_KEY_REQUEST_ROOT_PATH;
	public static final String OS_TYPE_ANDROID = "1";
	/**
	 * SHA1 and OS are passed together to SHA1Util.encode in HttpServer to produce the value of the
	 * sign parameter.
	 */
	public static final String SHA1 = "SHA1";
	public static final String OS = "os1";
	public static final String SIGN_PARAM = "sign";
	public static final String OPERATING_SYSTEM_PARAM = "os";
	public static final String FILE_TYPE = "image/jpg";
	
	/**
	 * These directory names match the values returned by OssDir.getDirName, so a change to one
	 * should be made to both.
	 */
	public static final String TOPIC = "topic";
	public static final String TOPIC_COMMENT = "topic/comment";
	public static final String TOPIC_RECOMMEND = "topic/recommend";
	public static final String WEIBO = "weibo";
	public static final String WEIBO_COMMENT = "weibo/comment";
	
	public static final String FOOD = "food";
	public static final String SPORT = "sport";
	
	public static final String GROUP = "group";
	public static final String GROUP_LOGO = "group/logo";
	
	public static final String MESSAGE = "message";
	
	public static final String FACE = "face";
	
	public static final String TASK = "task";
	
	public static final String CONDITIONING="conditioning";//健身计划条目图
	public static final String MISC="misc";//运动记录上传图 改为统一站位属性值为misc
	
	
}
