/*
 * Wraps a list of circles that callers fill through the list the getter returns.
 */
package com.soltelor.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子
 * 
 * 
 */
public class CircleList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<Circle> circlelist = new ArrayList<Circle>();

	public List<Circle> getCirclelist() {
		return circlelist;
	}

}
