package com.soltelor.app.cache;

import android.support.v4.util.LruCache;

/**
 * maxSize uses the units of BitmapDecodeTool.sizeOfBitmap.
 */
public class BitmapLruCache extends LruCache<String, SafeBitmap>{

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	public boolean isRecycleWhenRemove = false;

	@Override
	protected void entryRemoved(boolean evicted, String key,
			SafeBitmap oldValue, SafeBitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// Recycles only on eviction, including evictAll, and only when cleanCache enabled it.
		if (evicted && oldValue != null && isRecycleWhenRemove) {
			if(oldValue.bitmap!=null){
				if(oldValue.bitmap.get()!=null){
					if(!oldValue.bitmap.get().isRecycled()){
						oldValue.bitmap.get().recycle();
					}
				}
			}
		}
	}

	@Override
	protected int sizeOf(String key, SafeBitmap value) {
		// A cleared soft reference counts as zero size.
		if (value == null || value.bitmap == null || value.bitmap.get() == null) {
			return 0;
		}
		return BitmapDecodeTool.sizeOfBitmap(value.bitmap.get(), value.config);
	}
}
