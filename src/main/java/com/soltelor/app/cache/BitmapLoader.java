/*
 * Loads bitmaps for image views on one background thread, decoding a file in the directory `path`
 * and downloading into it when that decode yields nothing. `loadBitmap` queues a `LoadingTask` per
 * request and records it against its view. The `Worker` thread started in the constructor takes
 * tasks from the queue and runs them one at a time. Each task waits while paused, decodes the file
 * named by `NameUtils.generateKey(url)`, stores a usable result in the shared LRU cache and
 * reports to its listener. `cleanCache` empties the cache and ends the worker loop.
 */
package com.soltelor.app.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class BitmapLoader {

	/**
	 * Monitor that running tasks wait on while paused; it is static, so one `setPause(false)` on
	 * any loader wakes waiting tasks of every loader.
	 */
	public static final Object LOCKWHENSCROLL = new Object();
	
	private BitmapLruCache cache = null;
	/**
	 * Volatile because it is written by the caller's thread and read in the worker thread's wait
	 * loop.
	 */
	private volatile boolean isPause = false;
	private String path = "";
	private int defaultWidth = 100;
	private int defaultHeight = 100;
	/**
	 * Set by `cleanCache`; the `Worker` loop exits once it sees it, and only the constructor
	 * starts a worker, so tasks queued afterwards are not run.
	 */
	private volatile boolean isStop = false;
	private Thread loadingThread = null;
	private ArrayList<LoadBitmapListener> listeners = new ArrayList<LoadBitmapListener>();
	/**
	 * Holds the latest task per view, so a newer request can reach the older task and cancel it.
	 */
	private HashMap<ImageView, LoadingTask> views = new HashMap<ImageView, LoadingTask>();
	private LinkedBlockingDeque<LoadingTask> tasks = new LinkedBlockingDeque<LoadingTask>();

	public BitmapLoader(BitmapLruCache cache, String path, int defaultWidth,
			int defaultHeight) {
		this.cache = cache;
		this.path = path;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		this.loadingThread = new Thread(new Worker());
		this.loadingThread.start();
	}

	public void setPause(boolean pause) {
		this.isPause = pause;
		if (!isPause) {
			// `notifyAll` must run while holding the monitor; every waiting task wakes and
			// re-checks `isPause`, so a later pause sends them back to waiting.
			synchronized (LOCKWHENSCROLL) {
				LOCKWHENSCROLL.notifyAll();
			}
		}
	}

	public void removeCache(String url) {
		if (this.cache != null) {
			synchronized (cache) {
				cache.remove(NameUtils.generateKey(url));
			}
		}
	}

	/**
	 * A newer request for the same view stops its older task only if that task has not started.
	 * Each task's listener is told only about that task.
	 */
	public synchronized void loadBitmap(ImageView view, String url,
			LoadBitmapListener listener) {
		synchronized (views) {
			LoadingTask task = views.get(view);
			if (task != null && !task.isWorking) {
				task.isStop = true;
			}
		}
		LoadingTask task = new LoadingTask(url, view);
		task.listener = listener;
		synchronized (views) {
			views.put(view, task);
		}
		try {
			// The deque is created without a capacity bound, so `put` returns at once rather than
			// blocking.
			tasks.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	class LoadingTask implements Runnable {

		private String url = "";
		private ImageView view = null;
		public boolean isWorking = false;
		public boolean isStop = false;
		private LoadBitmapListener listener = null;

		public LoadingTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		public void run() {
			// `wait` releases the monitor while blocked, so `setPause` can take it to notify.
			synchronized (LOCKWHENSCROLL) {
				while (isPause) {
					try {
						LOCKWHENSCROLL.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// A newer `loadBitmap` for the same view sets this before the task starts; such a task
			// does nothing.
			if (!isStop) {
				isWorking = true;
				SafeBitmap safeBitmap = null;
					// `loadLocal` never returns null, but its soft reference holds null when the
					// file is missing or cannot be decoded, so the checks test the referent.
					safeBitmap = loadLocal(url);
					if (safeBitmap != null && safeBitmap.bitmap != null
							&& safeBitmap.bitmap.get() != null) {
						synchronized (cache) {
							cache.put(NameUtils.generateKey(url), safeBitmap);
						}
						listener.onFinish(view, safeBitmap);
					} else {
						HttpDownloadPic dowload = new HttpDownloadPic();
						// The download target uses the same key-based name that `loadLocal`
						// decodes, so the second decode reads the fresh file.
						File cacheFile = new File(path,
								NameUtils.generateKey(url));
						try {
							dowload.downloadPic(cacheFile, url);
							if (cacheFile != null && cacheFile.exists()) {
								safeBitmap = loadLocal(url);
								if (safeBitmap != null
										&& safeBitmap.bitmap != null
										&& safeBitmap.bitmap.get() != null) {
									synchronized (cache) {
										cache.put(NameUtils.generateKey(url),
												safeBitmap);
									}
									listener.onFinish(view, safeBitmap);
								}
							} else {
								listener.onError(view);
							}
						} catch (IOException e) {
							listener.onError(view);
						} finally {
							// Runs after each download attempt, success or failure, dropping the
							// view's entry.
							synchronized (views) {
								views.remove(view);
							}
						}
					}
			}
		}
	}

	private SafeBitmap loadLocal(String url) {
		SafeBitmap safeBitmap = new SafeBitmap();
		// Decodes at most the loader's default width and height in `RGB_565`, the config recorded
		// below for sizing.
		Bitmap bitmap = BitmapDecodeTool.decodeBitmap(path + File.separator
				+ NameUtils.generateKey(url), defaultWidth, defaultHeight, 3,
				Bitmap.Config.RGB_565, false);
		safeBitmap.bitmap = new SoftReference<Bitmap>(bitmap);
		safeBitmap.config = Bitmap.Config.RGB_565;
		return safeBitmap;
	}

	/**
	 * Looks up the url under NameUtils.generateKey(url), the key that loads store under.
	 */
	public SafeBitmap getCahe(String url) {
		return cache.get(NameUtils.generateKey(url));
	}

	public interface LoadBitmapListener {
		void onFinish(ImageView view, SafeBitmap bitmap);

		void onError(ImageView view);
	}

	public void cleanCache(boolean isRecycleWhenRemove) {
		// Set before `evictAll` so this flush decides whether the evicted bitmaps get recycled.
		cache.isRecycleWhenRemove = isRecycleWhenRemove;
		cache.evictAll();
		isStop = true;
		synchronized (views) {
			views.clear();	
		}
		synchronized (listeners) {
			listeners.clear();	
		}
	}

	public class Worker implements Runnable {

		@Override
		public void run() {
			while (!isStop) {
				LoadingTask task = tasks.poll();
				// Skips tasks cancelled while they waited in the queue.
				if (task != null && !task.isStop) {
					task.run();
				}
			}
		}
	}
}
