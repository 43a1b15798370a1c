/*
 * Caches `SafeBitmap` values by string key, sized by their bitmap's bytes, and can recycle bitmaps
 * on eviction. `sizeOf` records the size charged for each value instance, so later calls return
 * the same number even after the soft reference clears. `entryRemoved` drops that record when the
 * value leaves the cache.
 */
package com.soltelor.app.cache;

import android.support.v4.util.LruCache;

import java.util.IdentityHashMap;
import java.util.Map;

public class BitmapLruCache extends LruCache<String, SafeBitmap>{

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Read in `entryRemoved`; `BitmapLoader.cleanCache` sets it.
	 */
	public boolean isRecycleWhenRemove = false;

	// Size charged for each cached value at insertion, so removal subtracts the same amount.
	private final Map<SafeBitmap, Integer> chargedSizes = new IdentityHashMap<SafeBitmap, Integer>();

	@Override
	protected void entryRemoved(boolean evicted, String key,
			SafeBitmap oldValue, SafeBitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// When the same instance is put again under its key, it stays cached, so its record is
		// kept.
		if (oldValue != newValue) {
			synchronized (this) {
				chargedSizes.remove(oldValue);
			}
		}
		// Only evictions, including `evictAll`, recycle; `remove` and replacement by `put` pass
		// false for `evicted`.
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
		if (value == null) {
			return 0;
		}
		synchronized (this) {
			// Keyed by identity, so two equal-looking values keep separate sizes.
			Integer charged = chargedSizes.get(value);
			if (charged != null) {
				return charged;
			}
			// A soft reference already cleared at insertion counts as zero size.
			int size = 0;
			if (value.bitmap != null && value.bitmap.get() != null) {
				size = BitmapDecodeTool.sizeOfBitmap(value.bitmap.get(), value.config);
			}
			chargedSizes.put(value, size);
			return size;
		}
	}
}
