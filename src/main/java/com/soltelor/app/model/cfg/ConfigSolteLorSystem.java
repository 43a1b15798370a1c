/*
 * Holds the app's system settings and login state in memory and stores them as one JSON object in
 * the data file ishousystem.cfg. Code in the same package creates it with the package-private
 * constructor, calls LoadEx to fill the fields from the file, and calls SaveEx to write every
 * field back. The package-private setters also keep changes to the version, account and login
 * flags inside this package. A uid of "1" or an empty token means logged out. Third-party login
 * records are kept as ThirdPartInfo entries and saved as a JSON array.
 */
package com.soltelor.app.model.cfg;

import android.text.TextUtils;

import com.soltelor.app.utils.FileHelperUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSolteLorSystem implements Serializable{

	private static final long serialVersionUID = 3359443021712466240L;
	
	private String mVersion;//app版本
	
	private String mLastUsingTime;//App上次使用时间
	
	private String mChannelID;//渠道id
	
	private String mUserAccount;//用户帐号
	
	/**
	 * A new object starts with true, but loading a file that lacks the key sets it to false,
	 * because optBoolean defaults to false.
	 */
	private boolean mIsFristInit = true;
	
	private boolean mIsRememberPW;
	
	private boolean mIsAutoLogin;
	
	private boolean mInstallReg;//是否已安装注册
	
	private String mUid;//用户uid
	
	private String mToken;//Token
	
	public final static String Sina_WeiBo = "sinaweibo";
	
	public final static String QQ_WeiBo = "qqdenglu";
	
	public final static String AiShou = "aishou";
	
	public final static String QQ = "qqdenglu";
	
	public final static String KaiXin = "kaixin";
	
	public final static String RenRen = "renren";
	
	public final static String BaiDu = "baidu";
	
	/**
	 * Loading replaces this with the stored string, or with "" when the key is absent.
	 */
	public String loginType = AiShou;
	
	public Integer status = 0;
	
	public ArrayList<ThirdPartInfo> thirdPartInfos = new ArrayList<ConfigSolteLorSystem.ThirdPartInfo>();
	
	/**
	 * The unloaded default is Integer.MAX_VALUE widened to long; loading a file without the key
	 * resets it to 0.
	 */
	public long expires = Integer.MAX_VALUE;
	
	public String getmVersion() {
		return mVersion;
	}

	void setmVersion(String aVersion) {
		this.mVersion = aVersion;
	}

	public String getmLastUsingTime() {
		return mLastUsingTime;
	}

	void setmLastUsingTime(String aTime) {
		this.mLastUsingTime = aTime;
	}

	public String getmUserAccount() {
		return mUserAccount;
	}

	void setmUserAccount(String aAccount) {
		this.mUserAccount = aAccount;
	}

	public boolean getmIsFristInit() {
		return mIsFristInit;
	}

	void setmIsFristInit(boolean aBool) {
		this.mIsFristInit = aBool;
	}

	public boolean getmIsRememberPW() {
		return mIsRememberPW;
	}

	void setmIsRememberPW(boolean aBool) {
		this.mIsRememberPW = aBool;
	}

	public boolean getmIsAutoLogin() {
		return mIsAutoLogin;
	}

	void setmIsAutoLogin(boolean aBool) {
		this.mIsAutoLogin = aBool;
	}

	/**
	 * Resets to the state isLogin treats as logged out: uid "1", an empty token and no third-party
	 * records. Only memory changes, so SaveEx must follow to persist it.
	 */
	public void clearLoginInfo(){
		 mUid = "1";
	     mToken = "";
	     if(thirdPartInfos != null){
	    	 thirdPartInfos.clear();
	     }
	}
	
	public boolean isLogin(){
		// Either condition alone means logged out, so a non-empty token with uid "1" still returns
		// false.
		if("1".equals(mUid) || TextUtils.isEmpty(mToken)){
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the stored uid; any failure, such as null, "" or "abc", falls back to 1 (the
	 * logged-out uid), while "42" gives 42.
	 */
	public int getUidIntValue(){
		int tempUid;
		try{
			tempUid = Integer.parseInt(mUid);
		}catch (Exception e) {
			e.printStackTrace();
			tempUid = 1;
		}
		return tempUid;
	}
	
	ConfigSolteLorSystem() {
		
	}

	void LoadEx() {
		loadConfigData();
	}
	
	/**
	 * A missing file or malformed JSON is printed, and fields keep their earlier values, possibly
	 * after some keys were already applied. Missing keys give "", false or 0 rather than the field
	 * defaults.
	 */
	private void loadConfigData(){

		InputStream aIn = null;
		try {
			FileHelperUtil filehelper = FileHelperUtil.getInstance(null);
			aIn = filehelper.readFile("ishousystem.cfg");
			String strBuffer = filehelper.convertStreamToString(aIn);
			
			JSONObject root = new JSONObject(strBuffer);
			this.mLastUsingTime = root.optString("lastusingtime");
			this.mVersion = root.optString("version");
			this.mChannelID = root.optString("channelid");
			this.mUserAccount = root.optString("useraccount");
			this.mIsFristInit = root.optBoolean("isfristinit");
			this.mIsRememberPW = root.optBoolean("isrememberpw");
			this.mIsAutoLogin = root.optBoolean("isautologin");
			this.mUid = root.optString("uid");
			this.mToken = root.optString("token");
			this.mInstallReg = root.optBoolean("installreg");
			this.loginType = root.optString("logintype");
			this.expires = root.optLong("expires");
			this.status = root.optInt("status");
			LogUtils.d("sysconfig:" + root);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (aIn != null) {
				try {
					aIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void SaveEx(){
		saveConfigData();
	}

	/**
	 * Rewrites the whole file on each call; a failure is only printed, so callers cannot tell
	 * whether the save happened.
	 */
	private void saveConfigData(){
		try {
			JSONObject root = new JSONObject();
			root.put("lastusingtime", this.mLastUsingTime);
			root.put("version", this.mVersion);
			root.put("channelid", this.mChannelID);
			root.put("useraccount", this.mUserAccount);
			root.put("isfristinit", this.mIsFristInit);
			root.put("isrememberpw", this.mIsRememberPW);
			root.put("isautologin", this.mIsAutoLogin);
			root.put("uid", this.mUid);
			root.put("token", this.mToken);
			root.put("installreg", this.mInstallReg);
			root.put("expires", this.expires);
			root.put("logintype", this.loginType);
			root.put("status", this.status);
			
			// An empty list is stored as an empty string rather than an empty array, so readers of
			// this key must accept both types.
			if(thirdPartInfos.size() > 0){
				JSONArray thirdPartInfosJson = new JSONArray();
				
				for(ThirdPartInfo tpr: thirdPartInfos){
					thirdPartInfosJson.put(tpr.toJson());
				}
				root.put("thirdPartInfos", thirdPartInfosJson);
			}else{
				root.put("thirdPartInfos", "");
			}
			FileHelperUtil.getInstance().writeFileData("ishousystem.cfg", root.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getChannelID() {
		return mChannelID;
	}

	public void setChannelID(String mChannelID) {
		this.mChannelID = mChannelID;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public boolean isInstallReg() {
		return mInstallReg;
	}

	public void setInstallReg(boolean mInstallReg) {
		this.mInstallReg = mInstallReg;
	}
	
	/**
	 * One third-party login record whose identity is type plus uid: equals and hashCode ignore
	 * expires and token, so list lookups such as contains or remove match on those two fields
	 * alone.
	 */
	public static class ThirdPartInfo{
		public long expires = 0;
		public String token;
		public String type;
		public String uid;
		
		/**
		 * Returns null for null input; absent keys give "" strings and an expiry of 0.
		 */
		public static ThirdPartInfo getInstance(JSONObject json){
			if(json == null){
				return null;
			}
			ThirdPartInfo tpr = new ThirdPartInfo();
			tpr.expires = json.optLong("expires");
			tpr.token = json.optString("token");
			tpr.uid = json.optString("uid");
			tpr.type = json.optString("type");
			return tpr;
		}
		
		/**
		 * Overwrites all four fields from tpi, which must not be null.
		 */
		public void copy(ThirdPartInfo tpi){
			this.expires = tpi.expires;
			this.token = tpi.token;
			this.type = tpi.type;
			this.uid = tpi.uid; 
		}
		
		public JSONObject toJson(){
			JSONObject json = new JSONObject();
			try {
				json.put("expires", expires);
				json.put("token", token);
				json.put("type", type);
				json.put("uid", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes the same two fields that equals compares, so equal records hash alike.
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result + ((uid == null) ? 0 : uid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ThirdPartInfo other = (ThirdPartInfo) obj;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			if (uid == null) {
				if (other.uid != null)
					return false;
			} else if (!uid.equals(other.uid))
				return false;
			return true;
		}
		
	}
	
}
