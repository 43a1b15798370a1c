/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): no positioning service
 * here. The location a device would give comes from system properties baidu.location.province /
 * .city / .district; with none set the listeners receive null (no location). Delivered on the main
 * thread once on start() and on requestLocation(), and every scan span (1000 ms or more) until
 * stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = BDLocation.fromSystemProperties();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				schedule(option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setAccessKey(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			schedule(0);
		}
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		schedule(0);
		return 0;
	}

	private void schedule(long delay) {
		if (pending) {
			if (delay > 0) {
				return;
			}
			handler.removeCallbacks(deliver);
		}
		pending = true;
		handler.postDelayed(deliver, delay);
	}
}
