/*
 * Serializable set of eight unread counters for the different news categories.
 */
package com.soltelor.app.bean;

import java.io.Serializable;

public class Notice implements Serializable{

	private static final long serialVersionUID = 8413720647517090920L;
	
	public Notice() {
		super();
		this.friendNews=0;
		this.letterNews=0;
		this.circleNews=0;
		this.sysNews=0;
		this.groupNews=0;
		this.applyNews=0;
		this.postsNews=0;
		this.topicNews=0;
	}
	public int friendNews;
	public int letterNews;
	public int circleNews;
	public int sysNews;
	public int groupNews;
	public int applyNews;
	public int postsNews;
	public int topicNews;
	
	/**
	 * Resets all eight counters to zero, the same state the constructor sets.
	 */
	public void clear(){
		this.friendNews=0;
		this.letterNews=0;
		this.circleNews=0;
		this.sysNews=0;
		this.groupNews=0;
		this.applyNews=0;
		this.postsNews=0;
		this.topicNews=0;
	}
	
}
