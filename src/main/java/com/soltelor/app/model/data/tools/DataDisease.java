/*
 * Holds a description and a list of titled disease items; the constructor starts the list empty.
 */
package com.soltelor.app.model.data.tools;

import java.util.ArrayList;

public class DataDisease {
	public String mDescription;
	public ArrayList<DataDiseaseItem> mDataDiseaseList;

	public class DataDiseaseItem {
		public String mTitle;
		public String mDescription;
	}

	public DataDisease() {
		mDataDiseaseList = new ArrayList<DataDiseaseItem>();
	}
}
