/*
 * Sets up process-wide state when the Android application starts, then hands it to the rest of the
 * app through static fields and instance getters. onCreate starts database and app-config setup on
 * a background thread. It then sets up sharing, the smiley list, statistics and the image loader,
 * picks a storage volume, creates the cache and download folders under it, and decodes the shared
 * placeholder and icon bitmaps. Later callers use the same object for the current user (read
 * lazily from shared preferences), serialized object files in private app storage, pending-send
 * queues, and emoji bitmaps built on first request.
 */
package com.soltelor.app.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.sharesdk.framework.ShareSDK;

import com.soltelor.app.R;
import com.soltelor.app.bean.Notice;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.model.data.tools.DataQuestionModel;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.DBManager;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.smiley.SmileyMap;
import com.soltelor.app.utils.SdcardUtil;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Only onCreate sets globalContext and mContext. Until it has run, getInstance and
 * getIsApplicationContext return null, and dip2px fails on the null instance.
 */
public class soltelorApplication extends Application {
	/**
	 * These display option sets are assigned in initImageLoader, so they stay null until onCreate
	 * has called it.
	 */
	public static DisplayImageOptions groupDefaultOptions;
	public static DisplayImageOptions userDefaultOptions;
	public static DisplayImageOptions userhomeDefaultOptions;
	public static DisplayImageOptions nullDefaultOptions;
	public static DisplayImageOptions loadingOptions;
	public static DisplayImageOptions loadingOptionsPublishChinal;
	public static DisplayImageOptions options;
	public static soltelorApplication globalContext = null;
	public static Notice sNotice = new Notice();
	/**
	 * Key 0 holds the general emoji bitmaps and key 1 the huahua set. Both maps are filled
	 * together by getEmotionsTask the first time either getter finds this map empty.
	 */
	private static LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>> emotionsPic = new LinkedHashMap<Integer, LinkedHashMap<String, Bitmap>>();
	/**
	 * These bitmaps are decoded once in onCreate. The null checks there keep any bitmap already
	 * set in the same process instead of decoding it again.
	 */
	public static Bitmap BG_TRENDS_LOADING = null;// 占位图
	public static Bitmap BG_TRENDS_LOADING_FAILED = null;// 占位图
	public static Bitmap BG_NEWS_LOADING = null;// 占位图
	public static Bitmap BG_NEWS_DEFAULT = null; // 新闻默认图
	public static Bitmap BG_NEWS_LOADING_FAILED = null;// 占位图
	public static Bitmap BG_BODY_HEADER = null; // 身体值默认背景
	public static Bitmap TYPE_TOP = null;// 置顶icon 
	public static Bitmap TYPE_WEIGHT = null;// 体重动态icon
	public static Bitmap TYPE_FOOD = null;// 饮食动态icon
	public static Bitmap TYPE_SPORTS = null;// 运动动态icon
	public static Bitmap TYPE_BODY = null;// 身体动态icon
	public static Bitmap TYPE_KNOW = null;// 知识动态icon
	public static Bitmap MEAL_DEFAULT = null;// 食谱默认图

	/**
	 * Default size values; nothing in this class assigns them after initialization.
	 */
	public static  int WIDTH=320;
	public static  int HEIGHT=480;

	// =========定义的静态变量===========
	private static Context mContext = null;
	/**
	 * Each of these slots passes one model from one screen to another and holds only the latest
	 * value, so a second assignment replaces the first.
	 */
	public static TrendsModel model4Comment = null; // 点击评论的时候，保一个临时的trendsmodel给评论类使用
	public static TrendsComment model4Comment_2level = null; // 评论的二级评论该评论id
	public static TrendsModel model4DeleteComment = null; // 删除一级评论的时候，保一个临时的trendsmodel给评论类使用
	public static TrendsComment model4DeleteCommentSub = null; // 删除一级评论的时候，保一个临时的trendsmodel（二级评论）给评论类使用
	public static TrendsModel model4Coll = null;// 收藏类
	public static TrendsModel model4Like = null;// 赞类
	public static JSONObject sEnergyGuessJson = null;

	public static String RECOMMEND_TOPIC = "recommend_topic";
	public static String HOME_AD = "home_ad";
	public static String HOME_TREND = "home_trend";
	public static String ALL_Topic = "all_topic";

	public static String Comment_New = "comment_new";
	public static String Topic_New = "topic_new";
	public static String ESSENCE_Topic = "essence_topic";
	public static String ACTIVE_USER = "active_user";

	public static String ASK_NEW = "ask_new";
	public static String ASK_REWARD = "ask_reward";
	public static String ASK_HOT = "ask_hot";
	public static String ASK_ANSWER = "ask_answer";
	
	/**
	 * Filled by initSmileys with 30 entries in a fixed order; the lookups below scan it front to
	 * back.
	 */
	public static ArrayList<SmileyModel> smileys = new ArrayList<SmileyModel>();

	public final String Tag = soltelorApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		globalContext = this;
		mContext = this;
		LogUtils.allowD = false;
		LogUtils.allowD = false;
		MobclickAgent.setDebugMode(false);
		// The database and app config are set up on their own thread, so the rest of onCreate, and
		// the first screens, can run before that work has finished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DBManager.init(getApplicationContext());
				InitAppManager.getInstance(soltelorApplication.this
						.getApplicationContext()).init();
			}
		}).start();

		ShareSDK.initSDK(this);

		// Reads and decodes every smiley asset synchronously on the calling thread before startup
		// continues.
		initSmileys();

		Staticstics.begin(getApplicationContext());
		Staticstics.catException();

		// Must run before any ImageLoader display call, because it builds the shared option sets
		// and initializes the ImageLoader singleton.
		initImageLoader(this);
		// With two or more volumes, the root goes on whichever of the first two has more free
		// space. For example, 2000 free on the first and 5000 on the second puts the root on the
		// second. A tie also picks the second volume, because only a strictly larger first value
		// wins. With fewer than two volumes, HConst.sdcard is used as it stands.
		String[] sdcards = SdcardUtil.getVolumeList(getApplicationContext());
		long sd = 0, sd2 = 0;
		if (null != sdcards && 1 < sdcards.length) {
			HConst.sdcard = sdcards[0] + "/";
			HConst.sdcard2 = sdcards[1] + "/";
			sd = SdcardUtil.getSdFreeSize(sdcards[0]);
			sd2 = SdcardUtil.getSdFreeSize(sdcards[1]);
			if (sd > sd2) {
				HConst.SDCARD_ROOT = HConst.sdcard + "soltelor/";
			} else {
				HConst.SDCARD_ROOT = HConst.sdcard2 + "soltelor/";
			}
		} else {
			HConst.SDCARD_ROOT = HConst.sdcard + "soltelor/";
		}
		long SDCardSpace = SdcardUtil.getSdFreeSize(HConst.SDCARD_ROOT);
		// 1.如果sdcard目录不存在 则新建
		File rootDir = new File(HConst.SDCARD_ROOT);
		// If mkdirs fails, a fresh File for the same path is checked, and mkdirs is tried once
		// more only if the folder still does not exist. A second failure is not reported, and
		// startup continues.
		if (!rootDir.exists()) {
			if (!rootDir.mkdirs()) {
				rootDir = new File(HConst.SDCARD_ROOT);
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
			}
		}

		// From here all app paths hang off the chosen root, e.g. a root of "<volume>/soltelor/" gives
		// "<volume>/soltelor/cache/img/" for images.
		HConst.DOWNLOAD_PATH = HConst.SDCARD_ROOT + "download/";
		HConst.CACHE_PATH = HConst.SDCARD_ROOT + "cache/";
		HConst.CACHE_PATH_IMAGE = HConst.SDCARD_ROOT + "cache/img/";
		// The default head image file lives inside the cache folder, so it shares that folder's
		// volume choice.
		HConst.HeadImg_File_DefaultPath = HConst.CACHE_PATH + "head.jpg";

		// 2.如果程序缓存目录不存在 则新建
		File cacheDir = new File(HConst.CACHE_PATH);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				cacheDir = new File(HConst.CACHE_PATH);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			}
		}

		// The image cache folder sits under the cache folder, so the cache folder is created
		// first. mkdirs would create any missing parent in any case.
		File cacheImgDir = new File(HConst.CACHE_PATH_IMAGE);
		if (!cacheImgDir.exists()) {
			if (!cacheImgDir.mkdirs()) {
				cacheImgDir = new File(HConst.CACHE_PATH_IMAGE);
				if (!cacheImgDir.exists()) {
					cacheImgDir.mkdirs();
				}
			}
		}

		// 3.如果程序下载目录不存在 则新建
		File downloadDir = new File(HConst.DOWNLOAD_PATH);
		if (!downloadDir.exists()) {
			if (!downloadDir.mkdirs()) {
				downloadDir = new File(HConst.DOWNLOAD_PATH);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
			}
		}
		// =================载入公用图片==============
		if (null == BG_TRENDS_LOADING) {
			BG_TRENDS_LOADING = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_img_loading);
		}
		if (null == BG_TRENDS_LOADING_FAILED) {
			BG_TRENDS_LOADING_FAILED = BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_img_load_err);
		}

		if (null == BG_NEWS_LOADING) {
			BG_NEWS_LOADING = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_img_loading);
		}
		if (null == BG_NEWS_LOADING_FAILED) {
			BG_NEWS_LOADING_FAILED = BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_img_load_err);
		}
		if (null == BG_NEWS_DEFAULT) {
			BG_NEWS_DEFAULT = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_img_loading);
		}
		if (TYPE_TOP == null) {
			TYPE_TOP = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_istop);
		}
		if (TYPE_WEIGHT == null) {
			TYPE_WEIGHT = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_weight);
		}
		if (TYPE_FOOD == null) {
			TYPE_FOOD = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_food);
		}
		if (TYPE_SPORTS == null) {
			TYPE_SPORTS = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_sports);
		}
		if (TYPE_BODY == null) {
			TYPE_BODY = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_body);
		}
		if (TYPE_KNOW == null) {
			TYPE_KNOW = BitmapFactory.decodeResource(getResources(),
					R.drawable.markup_know);
		}
		if (MEAL_DEFAULT == null) {
			MEAL_DEFAULT = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_img_loading);
		}
		if (BG_BODY_HEADER == null) {
			BG_BODY_HEADER = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_head_bg);
		}

		// 10.磁盘缓存容量的设置
		int discChcheSize = HConst.Max_Disc_Chche_SIZE;
		long discSpaceSize = 1024 * SDCardSpace;
		int Max_Disc_Chche_SIZE = HConst.Max_Disc_Chche_SIZE;
		if (discSpaceSize > 0) {
			if (discSpaceSize < HConst.Max_Disc_Chche_SIZE) {
				discChcheSize = (int) discSpaceSize;
			}
		} else {
			discChcheSize = Max_Disc_Chche_SIZE;
		}

	}

	/**
	 * Every option set here uses in-sample scaling, RGB_565 and both memory and disc caching; they
	 * differ only in the placeholder shown while loading, for an empty URI, and on failure. The
	 * loader runs 4 threads in FIFO order with a weak-reference memory cache. It keeps one size
	 * per image in memory and names disc cache files by MD5.
	 */
	private static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.

		userDefaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.ic_user_default)
				.showImageForEmptyUri(R.drawable.ic_user_default)
				.showImageOnFail(R.drawable.ic_user_default).build();// default

		groupDefaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.ic_group_img)
				.showImageForEmptyUri(R.drawable.ic_group_img)
				.showImageOnFail(R.drawable.ic_group_img).build();// default
		userhomeDefaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.ic_user_home_bg1)
				.showImageForEmptyUri(R.drawable.ic_user_home_bg1)
				.showImageOnFail(R.drawable.ic_user_home_bg1).build();// default

		// No placeholder is set, so the target view keeps whatever it shows until the image
		// arrives.
		nullDefaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig( Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();

		loadingOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig( Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.ic_launch)
				.showImageForEmptyUri(R.drawable.ic_launch)
				.showImageOnFail(R.drawable.ic_launch).build();
		// The placeholder comes from a raw resource id rather than a drawable.
		loadingOptionsPublishChinal = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig( Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.raw.ic_pulish_channel)
				.showImageForEmptyUri(R.raw.ic_pulish_channel)
				.showImageOnFail(R.raw.ic_pulish_channel).build();
		// Also passed to the loader configuration as the default, so display calls made without an
		// options object get the loading and error images set here.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig( Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.ic_img_loading)
				.showImageForEmptyUri(R.drawable.ic_img_load_err)
				.showImageOnFail(R.drawable.ic_img_load_err).build();
		options = defaultOptions;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(4)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns the application object stored by onCreate, or null if onCreate has not run yet.
	 */
	public static Context getIsApplicationContext() {
		return mContext;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * getFileStreamPath resolves inside the app's private files folder, which is the same place
	 * openFileOutput and openFileInput use. The check therefore matches what readObject will open.
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 *            保存在data/data目录下的文件名
	 */
	public void saveObject(final Serializable ser, final String file) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileOutputStream fos = null;
				ObjectOutputStream oos = null;
				try {
					fos = openFileOutput(file, Context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(ser);
					oos.flush();
					LogUtils.d("1");
				} catch (Exception e) {
					LogUtils.d("2");
					e.printStackTrace();
				} finally {
					try {
						oos.close();
						LogUtils.d("3");
					} catch (Exception e) {
						LogUtils.d("4");
					}
					try {
						fos.close();
						LogUtils.d("5");
					} catch (Exception e) {
						LogUtils.d("6");
					}
				}
			}
		}).start();
	}

	/**
	 * Returns null when the file is missing or when opening or deserializing it throws. The
	 * available() checks only log and do not change the result.
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file)){
			LogUtils.d("read 1");
			return null;
		}
			
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			LogUtils.d("fis.getChannel().size():"+fis.getChannel().size() );
			if (fis.available()==0) {
				LogUtils.d("read 2");
			}
			ois = new ObjectInputStream(fis);
			if (ois.available()==0) {
				LogUtils.d("read 3");
			}
			// The cast assumes the file was written by saveObject with a Serializable value. Any
			// other content ends in the catch below and a null result.
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
			LogUtils.d("read 4");
		} catch (Exception e) {
			LogUtils.d("read 5");
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				// Because the file is removed on InvalidClassException, the next read returns null
				// at once instead of failing again on the same file.
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;

	}

	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null). It returns
	 * true while a connection is still being set up, not only once it is connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * The Application object is created on the main thread, so this Handler is bound to the main
	 * looper, and work posted through getUIHandler runs on the UI thread.
	 */
	private Handler handler = new Handler();

	public Handler getUIHandler() {
		return handler;
	}

	private DisplayMetrics displayMetrics = null;

	/**
	 * Real metrics are cached only once an activity has been set through setActivity. Until then
	 * each call returns a new fallback object of 480 by 800 pixels, which is not cached, so a
	 * later call can still pick up the real display.
	 */
	public DisplayMetrics getDisplayMetrics() {
		if (null != displayMetrics)
			return displayMetrics;
		else {
			Activity a = getActivity();
			if (null != a) {
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);
				return displayMetrics;
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				dm.widthPixels = 480;
				dm.heightPixels = 800;
				return dm;
			}

		}
	}

	/**
	 * Linear search that returns the asset file name of the first entry whose bracketed token
	 * matches exactly, such as "[微笑]" giving "smile.png", or null when no entry matches.
	 */
	public static String getSmileyAssetsPath(String smileyName) {
		String s = null;
		for (SmileyModel sm : smileys) {
			if (sm.smileyName.equals(smileyName)) {
				s = sm.smileyAssetsResName;
				break;
			}
		}
		return s;
	}

	/**
	 * Same search as getSmileyAssetsPath, but returns the decoded bitmap. This can be null even
	 * for a known token if its asset failed to decode in initSmileys.
	 */
	public static Bitmap getSmileyImg(String smileyName) {
		Bitmap bp = null;
		for (SmileyModel sm : smileys) {
			if (sm.smileyName.equals(smileyName)) {
				bp = sm.img;
				break;
			}
		}
		return bp;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; the exception is printed and not
	 * rethrown. The finally block closes the stream on both paths.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		InputStream is = null;
		try {
			AssetManager am = getResources().getAssets();
			is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	/**
	 * Each entry pairs a bracketed token with an asset file name and the bitmap decoded from that
	 * file. Entries are appended to the static list without clearing it first, so the order of the
	 * adds is the order of the list.
	 */
	private void initSmileys() {

		// 微笑
		SmileyModel sm = new SmileyModel();
		sm.smileyName = "[微笑]";
		sm.smileyAssetsResName = "smile.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 吐舌头
		sm = new SmileyModel();
		sm.smileyName = "[吐舌头]";
		sm.smileyAssetsResName = "tongue.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 偷笑
		sm = new SmileyModel();
		sm.smileyName = "[偷笑]";
		sm.smileyAssetsResName = "titter.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 大笑
		sm = new SmileyModel();
		sm.smileyName = "[大笑]";
		sm.smileyAssetsResName = "laugh.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 难过
		sm = new SmileyModel();
		sm.smileyName = "[难过]";
		sm.smileyAssetsResName = "sad.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 委屈
		sm = new SmileyModel();
		sm.smileyName = "[委屈]";
		sm.smileyAssetsResName = "wronged.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 快哭了
		sm = new SmileyModel();
		sm.smileyName = "[快哭了]";
		sm.smileyAssetsResName = "fastcry.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 哭
		sm = new SmileyModel();
		sm.smileyName = "[哭]";
		sm.smileyAssetsResName = "cry.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 大哭
		sm = new SmileyModel();
		sm.smileyName = "[大哭]";
		sm.smileyAssetsResName = "wail.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 装酷
		sm = new SmileyModel();
		sm.smileyName = "[装酷]";
		sm.smileyAssetsResName = "mad.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 敲打
		sm = new SmileyModel();
		sm.smileyName = "[敲打]";
		sm.smileyAssetsResName = "knock.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 骂人
		sm = new SmileyModel();
		sm.smileyName = "[骂人]";
		sm.smileyAssetsResName = "curse.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 抓狂
		sm = new SmileyModel();
		sm.smileyName = "[抓狂]";
		sm.smileyAssetsResName = "crazy.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 发火
		sm = new SmileyModel();
		sm.smileyName = "[发火]";
		sm.smileyAssetsResName = "angry.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 惊讶
		sm = new SmileyModel();
		sm.smileyName = "[惊讶]";
		sm.smileyAssetsResName = "ohmy.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 尴尬
		sm = new SmileyModel();
		sm.smileyName = "[尴尬]";
		sm.smileyAssetsResName = "awkward.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 惊恐
		sm = new SmileyModel();
		sm.smileyName = "[惊恐]";
		sm.smileyAssetsResName = "panic.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 害羞
		sm = new SmileyModel();
		sm.smileyName = "[害羞]";
		sm.smileyAssetsResName = "shy.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 可怜
		sm = new SmileyModel();
		sm.smileyName = "[可怜]";
		sm.smileyAssetsResName = "cute.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 羡慕
		sm = new SmileyModel();
		sm.smileyName = "[羡慕]";
		sm.smileyAssetsResName = "envy.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 得意
		sm = new SmileyModel();
		sm.smileyName = "[得意]";
		sm.smileyAssetsResName = "proud.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 奋斗
		sm = new SmileyModel();
		sm.smileyName = "[奋斗]";
		sm.smileyAssetsResName = "struggle.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 安静
		sm = new SmileyModel();
		sm.smileyName = "[安静]";
		sm.smileyAssetsResName = "quiet.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 闭嘴
		sm = new SmileyModel();
		sm.smileyName = "[闭嘴]";
		sm.smileyAssetsResName = "shutup.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 疑问
		sm = new SmileyModel();
		sm.smileyName = "[疑问]";
		sm.smileyAssetsResName = "doubt.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 鄙视
		sm = new SmileyModel();
		sm.smileyName = "[鄙视]";
		sm.smileyAssetsResName = "despise.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 睡觉
		sm = new SmileyModel();
		sm.smileyName = "[睡觉]";
		sm.smileyAssetsResName = "sleep.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 再见
		sm = new SmileyModel();
		sm.smileyName = "[再见]";
		sm.smileyAssetsResName = "bye.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 爱意
		sm = new SmileyModel();
		sm.smileyName = "[爱意]";
		sm.smileyAssetsResName = "lovemean.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);

		// 猪
		sm = new SmileyModel();
		sm.smileyName = "[猪]";
		sm.smileyAssetsResName = "pig.png";
		sm.img = getImageFromAssetsFile(sm.smileyAssetsResName);
		smileys.add(sm);
	}

	private Activity activity;
	private Activity currentRunningActivity;

	public static soltelorApplication getInstance() {
		return globalContext;
	}

	private UserBase mUserBase = null;

	/**
	 * Loads the user from shared preferences on the first call, then returns the cached object.
	 * Only updateUser replaces it afterwards.
	 */
	public UserBase getAccountBean() {
		if (mUserBase == null) {
			mUserBase = SharedPreferencesUtils.getUser(this);
		}

		return mUserBase;
	}

	/**
	 * Returns 0 when no user is stored, which isLogin treats as logged out.
	 */
	public int getUid() {
		UserBase u = getAccountBean();
		if (u == null) {
			return 0;
		} else {
			return u.uid;
		}
	}

	public String getToken() {
		UserBase u = getAccountBean();
		if (u == null) {
			return "";
		} else {
			return u.token;
		}
	}

	public int getGid() {
		UserBase u = getAccountBean();
		if (u == null) {
			return 0;
		} else {
			return u.gid;
		}
	}
	/**
	 * Falls back to a fixed default group name when no user is stored.
	 */
	public String getGroupName() {
		UserBase u = getAccountBean();
		if (u == null) {
			return "我的小组";
		} else {
			return u.groupname;
		}
	}

	/**
	 * Only a uid above 1 counts as logged in, so both 0 (no user) and 1 give false.
	 */
	public boolean isLogin() {
		int uid = getUid();
		return uid > 1;
	}

	public boolean hasNickname() {
		UserBase u = getAccountBean();
		return u != null && !TextUtils.isEmpty(u.nickname);
	}

	/**
	 * Saves the user first, then reloads it from preferences so the cached object matches what was
	 * stored. A null argument changes nothing.
	 */
	public void updateUser(UserBase accountBean) {
		if (accountBean != null) {
			SharedPreferencesUtils.saveUser(mContext, accountBean);
			mUserBase = SharedPreferencesUtils.getUser(this);
		}
	}

	/**
	 * Screens set this through setActivity; getDisplayMetrics reads it to reach the window
	 * manager.
	 */
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getCurrentRunningActivity() {
		return currentRunningActivity;
	}

	public void setCurrentRunningActivity(Activity currentRunningActivity) {
		this.currentRunningActivity = currentRunningActivity;
	}

	/**
	 * All the send queues are unbounded LinkedBlockingQueues, so add never blocks or rejects an
	 * item. Consumers reach each queue through its getter.
	 */
	private LinkedBlockingQueue<TrendsModel> sendTeamForwardsQueue = new LinkedBlockingQueue<TrendsModel>();

	public LinkedBlockingQueue<TrendsModel> getSendTeamForwardTrendsQueue() {
		return sendTeamForwardsQueue;
	}

	public void addSendTeamForwardTrendsQueue(TrendsModel sendContent) {
		this.sendTeamForwardsQueue.add(sendContent);
	}

	// ======转发方法====
	private LinkedBlockingQueue<TrendsModel> sendForwardsQueue = new LinkedBlockingQueue<TrendsModel>();

	public LinkedBlockingQueue<TrendsModel> getSendForwardsQueue() {
		return sendForwardsQueue;
	}

	public void addSendForwardsQueue(TrendsModel sendContent) {
		this.sendForwardsQueue.add(sendContent);
	}

	private ArrayList<Integer> newsDeleteId = new ArrayList<Integer>();

	public ArrayList<Integer> getNewsDeleteId() {
		return newsDeleteId;
	}

	public void addToDeleteList(int bid) {
		newsDeleteId.add(bid);
	}

	public void clearDeleteId() {
		newsDeleteId.clear();
	}

	/**
	 * Only the first matching id is removed. The loop finds its position first because
	 * ArrayList<Integer>.remove(int) removes by position, so passing bid straight in would remove
	 * the item at index bid instead.
	 */
	public void removeDeleteList(int bid) {
		int removeIndex = -1;
		for (int i = 0; i < newsDeleteId.size(); i++) {
			if (bid == newsDeleteId.get(i).intValue()) {
				removeIndex = i;
				break;
			}

		}
		if (-1 != removeIndex) {
			newsDeleteId.remove(removeIndex);
		}
	}

	// =====需求要的团队发布列表======
	private LinkedBlockingQueue<DataTrends.TrendsSend> sendTeamTrendsQueue = new LinkedBlockingQueue<DataTrends.TrendsSend>();

	public LinkedBlockingQueue<DataTrends.TrendsSend> getSendTeamTrendsQueue() {
		return sendTeamTrendsQueue;
	}

	/**
	 * Overwrites the caller's status with 2 and its localId with the current time in milliseconds
	 * before queuing.
	 */
	public void addSendTeamTrendsQueue(DataTrends.TrendsSend sendContent) {
		sendContent.status = 2;
		sendContent.localId = System.currentTimeMillis();
		this.sendTeamTrendsQueue.add(sendContent);
	}

	// =====需求评论列表======
	private LinkedBlockingQueue<DataQuestionModel> sendQuestionsQueue = new LinkedBlockingQueue<DataQuestionModel>();

	public LinkedBlockingQueue<DataQuestionModel> getSendQuestionQueue() {
		return sendQuestionsQueue;
	}

	public void addSendQuestionQueue(DataQuestionModel question) {
		this.sendQuestionsQueue.add(question);
	}

	private LinkedBlockingQueue<DataTrendsComment.TrendsCommentForSend> sendCommentsQueue = new LinkedBlockingQueue<DataTrendsComment.TrendsCommentForSend>();

	public LinkedBlockingQueue<DataTrendsComment.TrendsCommentForSend> getSendCommentsQueue() {
		return sendCommentsQueue;
	}

	public void addSendCommentQueue(DataTrendsComment.TrendsCommentForSend comment) {
		this.sendCommentsQueue.add(comment);
	}

	// =========待发布列表（队列）================================
	private LinkedBlockingQueue<DataTrends.TrendsSend> sendTrendsQueue = new LinkedBlockingQueue<DataTrends.TrendsSend>();

	public LinkedBlockingQueue<DataTrends.TrendsSend> getSendTrendsQueue() {
		return sendTrendsQueue;
	}

	/**
	 * Marks the item the same way as addSendTeamTrendsQueue (status 2, localId set to the current
	 * milliseconds) before it goes on the general send queue.
	 */
	public void addSendTrendsQueue(DataTrends.TrendsSend sendContent) {
		sendContent.status = 2;
		sendContent.localId = System.currentTimeMillis();
		this.sendTrendsQueue.add(sendContent);
	}

	/**
	 * Looks in the general emoji map first and in the huahua map only if there is no hit there.
	 * Returns null when the name is in neither.
	 */
	public Bitmap getSmileyBitmap(String smileyname) {
		Map<String, Bitmap> eHashMap = getEmotionsPics();
		Bitmap bitmap = eHashMap.get(smileyname);
		if (bitmap == null) {
			bitmap = getHuahuaPics().get(smileyname);
		}
		return bitmap;
	}

	/**
	 * Synchronized, so concurrent first calls build the maps only once. Either this getter or
	 * getHuahuaPics triggers the build of both maps, and after that both return from the cache.
	 */
	public synchronized Map<String, Bitmap> getEmotionsPics() {

		if (emotionsPic != null && emotionsPic.size() > 0) {
			return emotionsPic.get(0);
		}
		getEmotionsTask();

		return emotionsPic.get(0);
	}

	public synchronized Map<String, Bitmap> getHuahuaPics() {
		if (emotionsPic != null && emotionsPic.size() > 0) {
			return emotionsPic.get(1);
		}
		getEmotionsTask();

		return emotionsPic.get(1);
	}

	/**
	 * The general set must be stored under key 0 and the huahua set under key 1, matching the keys
	 * the two getters read.
	 */
	private void getEmotionsTask() {
		Map<String, String> general = SmileyMap.getInstance().getGeneral();

		emotionsPic.put(0, getEmotionsTask(general));

		Map<String, String> huahua = SmileyMap.getInstance().getHuahua();
		emotionsPic.put(1, getEmotionsTask(huahua));
	}

	/** 
     * 根据屏幕密度从dp的单位 转成为px(像素) 
     */  
    public static int dip2px(int dipValue){  
       // Scales by screen density and rounds to the nearest pixel. For example, a dipValue of 10
       // at density 1.5 gives 15.5, which casts down to 15.
       float reSize = soltelorApplication.getInstance().getResources().getDisplayMetrics().density;  
       return (int)((dipValue * reSize) + 0.5);  
   }  

	/**
	 * Copies the keys first and builds a LinkedHashMap, so the result keeps the order of the
	 * source map's keys. Each image is opened from the "faces" asset folder. Entries whose file
	 * cannot be opened or decoded are skipped, so the result can hold fewer entries than the
	 * source map.
	 */
	private LinkedHashMap<String, Bitmap> getEmotionsTask(
			Map<String, String> emotionMap) {
		List<String> index = new ArrayList<String>();
		index.addAll(emotionMap.keySet());
		LinkedHashMap<String, Bitmap> bitmapMap = new LinkedHashMap<String, Bitmap>();
		for (String str : index) {

			String name = emotionMap.get(str);
			AssetManager assetManager = soltelorApplication.getInstance()
					.getAssets();
			try {
				InputStream inputStream = assetManager
						.open(new StringBuilder("faces").append("/").append(
								name).toString());
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				if (bitmap != null) {
					// Every emoji is scaled to a square whose side is the emotion_size integer
					// resource converted from dp to pixels.
					Bitmap scaleBmp = Bitmap.createScaledBitmap(bitmap, dip2px(getResources().getInteger(R.integer.emotion_size)), dip2px(getResources().getInteger(R.integer.emotion_size)),
							true);
					// createScaledBitmap can return the same object when the size already matches.
					// The original is recycled only when a new bitmap was made, so the bitmap kept
					// in the map is never recycled here.
					if (bitmap != scaleBmp) {
						bitmap.recycle();
						bitmap = scaleBmp;
					}
					bitmapMap.put(str, bitmap);
				}
			} catch (IOException e) {
			}
		}
		return bitmapMap;
	}
}
