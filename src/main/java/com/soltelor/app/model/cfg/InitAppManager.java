/*
 * Process-wide singleton that prepares the app's data files and owns the loaded system settings.
 * init copies toolsdata.json from the bundled asset into the data directory, or re-copies it once
 * after an upgrade while keeping the user's profile. LoadEx then loads the settings and
 * ToolsDataManager, and unInit saves both. The settings object is created by whichever of LoadEx
 * or getSolteLorSysConfig runs first.
 */
package com.soltelor.app.model.cfg;

import android.content.Context;
import android.content.res.AssetManager;

import com.soltelor.app.utils.FileHelperUtil;
import com.soltelor.app.utils.SharedUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class InitAppManager {
	private static volatile InitAppManager __gInstance = null;

	/**
	 * Double-checked locking on a volatile field creates one instance; the Context from the first
	 * call is kept and later ones are ignored.
	 */
	public static InitAppManager getInstance(Context aContext) {

		if (__gInstance == null) {
			synchronized (InitAppManager.class) {
				if (__gInstance == null) {
					__gInstance = new InitAppManager(aContext);
				}
			}
		}
		return __gInstance;
	}

	private Context mContext;
	private ConfigSolteLorSystem mSysCfgData;	
	private boolean mCacheFileFailed = false;

	
	private InitAppManager(Context aContext) {
		this.mContext = aContext;
	}

	public void init() {
		if(!FileHelperUtil.getInstance(mContext).fileIsExists("toolsdata.json")){
			InitCacheData();
		}else{
			try {
				// The profile is read before the asset copy overwrites the file and restored
				// afterwards; the version flag is set only after a successful copy, so a failed
				// copy is retried on the next launch.
				if(!SharedUtil.getToolsDataNewVersion(mContext)){ //不为新版
					JSONObject userInfo = ToolsDataManager.getInstance().getMeProfileJson();
					InitCacheFile("toolsdata.json");
					ToolsDataManager.getInstance().setMeProfileJson(userInfo);
					if(!mCacheFileFailed){
						SharedUtil.setToolsDataNewVersion(mContext);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean LoadEx(){
		if(mSysCfgData==null)
		{
			mSysCfgData = new ConfigSolteLorSystem();
			mSysCfgData.LoadEx();
		}

		ToolsDataManager.getInstance().LoadEx();
		return true;
	}
	
	/**
	 * Exceptions are swallowed; if the settings were never loaded, the resulting error also skips
	 * the tools data save.
	 */
	public boolean unInit(){
		try {
			mSysCfgData.SaveEx();
			ToolsDataManager.getInstance().SaveEx();
		} catch (Exception e) {
		}
		return true;
	}
	
	public ConfigSolteLorSystem getSolteLorSysConfig() {

		if (mSysCfgData == null) {
			mSysCfgData = new ConfigSolteLorSystem();
			mSysCfgData.LoadEx();		
		}

		return mSysCfgData;
	}

	/**
	 * Does nothing before the settings are loaded, and only changes memory until unInit saves.
	 */
	public void setIsFristInit(boolean aIsFristInit){
		if(mSysCfgData!=null){
			mSysCfgData.setmIsFristInit(aIsFristInit);
		}
	}
	
	private void InitCacheData() {
		InitCacheFile("toolsdata.json");
	}
	
	private void InitCacheFile(String aFileNmae) {
		mCacheFileFailed = false;
		InputStream input = null;
		FileWriter fw = null;
		try {
			AssetManager assetManager = mContext.getAssets();
			// 以流的形式读取缓存数据，此文件在assets文件的根目录下
			try {
				input = assetManager.open(aFileNmae);
			} catch (IOException e) {
				e.printStackTrace();
			}
			InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
			BufferedReader bReader = new BufferedReader(inputReader);
			String line = null;
			// 逐行读取并写入数据目录下的同名文件
			File file = FileHelperUtil.getInstance(mContext).creatDataFile(aFileNmae);
			fw = new FileWriter(file);

			// readLine drops line terminators, so the copy joins all lines into one.
			while((line = bReader.readLine()) != null){
				fw.write(line);
			}
			fw.close();
		} catch (IOException e) {
			mCacheFileFailed = true;
			e.printStackTrace();
		} finally {
			closeQuietly(fw);
			closeQuietly(input);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
