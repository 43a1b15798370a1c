/*
 * Serializable record of one video segment, holding its play URL and its length in seconds, with a
 * static helper that copies both fields into an existing instance.
 */
package com.soltelor.app.model.util;

import java.io.Serializable;

public class VideoInfo implements Serializable{
	private static final long serialVersionUID = -9146423210113068537L;
	public String playUrl="";
	public int seconds=0;
	
	public static void copyVideoInfo(VideoInfo orignal,VideoInfo copyTo){
		copyTo.playUrl=orignal.playUrl;
		copyTo.seconds=orignal.seconds;
	}
}
