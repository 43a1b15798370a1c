/*
 * Wraps a list of floors that callers fill through the list the getter returns.
 */
package com.soltelor.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级评论楼层列表
 * 
 * 
 */
public class FloorsList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<Floor> floorslist = new ArrayList<Floor>();

	public List<Floor> getFloorslist() {
		return floorslist;
	}
	
}
