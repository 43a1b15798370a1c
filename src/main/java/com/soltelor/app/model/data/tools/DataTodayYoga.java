/*
 * Holds today's yoga as groups, each with an index and a list of items carrying text, image, audio
 * and time strings; every list starts empty.
 */
package com.soltelor.app.model.data.tools;

import java.util.ArrayList;

public class DataTodayYoga {

	public class YogaItem {
		public String mDesignation;// 配音
		public String mTextDescription;// 文本描述
		public String mImgPath;// 图片
		public String mAudioPath;// 音频
		public String mTime;// 时间
	}
	public class YogaGroupItem	{
		public int mIndex;
		public ArrayList<YogaItem> mYogaList;
		public YogaGroupItem(){
			mYogaList = new ArrayList<YogaItem>();
		}
	}

	public ArrayList<YogaGroupItem> mTodayYogoList;

	public DataTodayYoga() {
		mTodayYogoList = new ArrayList<YogaGroupItem>();
	}

}
