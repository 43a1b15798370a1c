/*
 * Serializable record of one exercise entry: name, duration, energy, MET value and energy per
 * minute.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;

public class DataSportsRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sportsname;
	public int    time;
	public int    energy;
	public float  mets;
	public float  energyPerMin;
}
