/*
 * Serializable record of one food entry: its name, weight and energy as integers.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;

public class DataFoodRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String foodname;
	public int    weight;
	public int    energy;
}
