package com.soltelor.app.bean;

/**
 * 评论的数据模型
 * 
 * 
 */
public class CommentModel{

	public int fid;// 被回复的楼层 id
	public int fuid;// 楼主uid
	public int ruid;// 被回复者的 uid
	public int rid = 0;// 回复数据

	/**
	 * Only rid is cleared; fid, fuid and ruid keep their last values.
	 */
	public void reset(){
		rid = 0;
	}
	
}
