/*
 * Keeps a UDP link to a configured server. A DatagramSocket is connected to the server, and a
 * daemon ListenerThread decodes length-prefixed JSON packets into SocketMsgModel, then
 * rebroadcasts them on the main thread. Each heartbeat broadcast sends the negated user id while
 * the user is logged in. onCreate, and onStartCommand when the socket is missing, create the
 * socket and listener, arm the heartbeat alarm and fire one heartbeat at once. A switch broadcast
 * toggles mRun and the alarm, and onDestroy unregisters, stops the loop and closes the socket.
 */
package com.soltelor.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.protocol.data.SocketMsgModel;
import com.soltelor.app.model.transaction.HeartBeatAlarmReceiver;
import com.soltelor.app.model.util.HConst;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SocketWorkService extends Service {
	private final String Tag = SocketWorkService.class.getSimpleName();
	private Context mContext = null;
	private Handler myHandler = new Handler();
	public SimpleBinder sBinder = null;
	/**
	 * Receive buffer length; DatagramSocket drops any bytes of a longer packet past this size.
	 */
	private final int bufferSize = 512;
    private ListenerThread mListenerThread = null;
    private DatagramSocket mDatagramSocket = null;
    /**
     * Volatile because the receivers change it on the main thread while the listener reads it. It
     * is checked only between receives, so a blocked receive holds the thread until a packet
     * arrives or the socket closes.
     */
    private volatile boolean mRun = true;
	public static final String Action_Socket_HeartBeat_Text = "soltelor_broadcast_type_socket_heartbeat_text";
	public static final String Action_Service_SwitchText = "soltelor_broadcast_type_socket_service_switch";
	public static final String Switch_text = "switch_text";
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		sBinder = new SimpleBinder();
		registerReceiver(mServiceSwitchReceiver, new IntentFilter(Action_Service_SwitchText));
		registerReceiver(mHeartBeatReceiver, new IntentFilter(Action_Socket_HeartBeat_Text));
		try {
			mDatagramSocket = new DatagramSocket();
			FilterDatagramSocketToDestIp();
		} catch (SocketException e) {
			e.printStackTrace();
			if (mDatagramSocket != null) {
				// The socket is left null so a later onStartCommand tries to create it again.
				mDatagramSocket = null;
			}
			ShowToast("创建socket异常~");
			return;
		}
		mListenerThread = new ListenerThread();
		mListenerThread.setDaemon(true);
		try {
			// Starting an already started thread throws IllegalThreadStateException, which is
			// caught here.
			mListenerThread.start();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// 开启心跳
		HeartBeatAlarmReceiver.HeartBeat(mContext, HConst.HeartBeatInterval);
		// The alarm repeats the heartbeat, and this broadcast sends the first one immediately.
		Intent hbIntent = new Intent(Action_Socket_HeartBeat_Text);
		mContext.sendBroadcast(hbIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Does its work only when no socket exists, for example after creation failed in onCreate.
		if (mDatagramSocket == null) {
			try {
				mDatagramSocket = new DatagramSocket();
				FilterDatagramSocketToDestIp();
				if (mListenerThread == null) {
					mListenerThread = new ListenerThread();
				}
				if (!mListenerThread.isInterrupted()) {
					mListenerThread.setDaemon(true);
					try {
						mListenerThread.start();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// 开启心跳
				HeartBeatAlarmReceiver.HeartBeat(mContext, HConst.HeartBeatInterval);
				Intent hbIntent = new Intent(Action_Socket_HeartBeat_Text);
				mContext.sendBroadcast(hbIntent);
			} catch (SocketException e) {
				e.printStackTrace();
				ShowToast("创建socket异常~");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private BroadcastReceiver mHeartBeatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Action_Socket_HeartBeat_Text.equals(action)) {
				final ConfigSolteLorSystem cfg = InitAppManager.getInstance(SocketWorkService.this.mContext).getSolteLorSysConfig();
				// Nothing is sent until the user is logged in and a socket exists.
				if(!cfg.isLogin() || mDatagramSocket == null){
					return;
				}
				// The send runs on a worker thread because Android forbids network I/O on the main
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] bs = HConst.netAdd2Byte(HConst.Socket_Adress);
							InetAddress remoteIp = InetAddress.getByAddress(bs);
							DatagramPacket packet = null;
							if (remoteIp != null) {
								SocketAddress remoteAddr = new InetSocketAddress(remoteIp, HConst.Socket_Port);
								// Example: uid "42" is sent as -42, encoded by HConst.getBytes.
								byte[] data = HConst.getBytes(Integer.parseInt(cfg.getUid())*-1);
								packet = new DatagramPacket(data, data.length, remoteAddr);
								mDatagramSocket.send(packet);
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (SocketException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		}
	};
	

	private BroadcastReceiver mServiceSwitchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Action_Service_SwitchText.equals(action)) {
				// A missing extra counts as switching on.
				boolean ret = intent.getBooleanExtra(Switch_text, true);
				if(ret){
					mRun = true;
					// A finished thread cannot be restarted, so a new one is made; a live one is
					// kept as it is.
					if (mListenerThread == null || !mListenerThread.isAlive()) {
						mListenerThread = new ListenerThread();
						mListenerThread.setDaemon(true);
					}
					if (!mListenerThread.isInterrupted()) {
						try {
							// Starting the live thread again throws; the exception is caught and
							// that thread keeps running.
							mListenerThread.start();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					// 开启心跳
					HeartBeatAlarmReceiver.HeartBeat(context, HConst.HeartBeatInterval);
				}else{
					// The loop ends after its current receive returns, while the socket stays
					// open.
					mRun = false;
					HeartBeatAlarmReceiver.cancelHeartBeat(context);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each unregister has its own try, so a failure in one does not skip the rest of the
		// cleanup.
		try {
			unregisterReceiver(mServiceSwitchReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(mHeartBeatReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRun = false;
		HeartBeatAlarmReceiver.cancelHeartBeat(this);
		if (mDatagramSocket != null) {
			// Closing makes a blocked receive throw; the loop catches that and exits because mRun
			// is now false.
			mDatagramSocket.close();
		}

	}

	public void ShowToast(final String msg) {
		// myHandler was created on the main thread with the service, so toasts from worker threads
		// show there.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public class SimpleBinder extends Binder {
		public SocketWorkService getService() {
			return SocketWorkService.this;
		}
	}

	private void FilterDatagramSocketToDestIp(){
		// 只收服务器发来的数据：把 socket 连到服务器（Socket_Bind_With_DNS 为 true 按域名，否则直接按 IP）
		try {
			InetAddress remoteIp = null;
			if (HConst.Socket_Bind_With_DNS) {
				remoteIp = InetAddress.getByName(HConst.Remote_Server_DNS);
			} else {
				remoteIp = InetAddress.getByAddress(HConst.netAdd2Byte(HConst.Socket_Adress));
			}
			mDatagramSocket.connect(remoteIp, HConst.Socket_Port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			try {
				mDatagramSocket.connect(InetAddress.getByAddress(HConst.netAdd2Byte(HConst.Socket_Adress)), HConst.Socket_Port);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private class ListenerThread extends Thread{
		@Override
		public void run() {
			while (mRun) {
				try {
					DatagramPacket packet = new DatagramPacket(new byte[bufferSize], bufferSize);
					mDatagramSocket.receive(packet);
					byte[] byteData = packet.getData();
					// The first 4 bytes give the payload length, and the payload starts at offset
					// 4. Example: len 20 copies bytes 4 to 23. A length that overruns the buffer
					// throws, is caught below and the loop goes on.
					int len = HConst.byte2Int(byteData, 0);
					if (len == 0) {
						continue;
					}
					byte[] newarr = new byte[len];
					System.arraycopy(byteData, 4, newarr, 0, len);
					// Decoded with the platform default charset.
					String json = new String(newarr);
					System.out.println("json:" + json +"~~~~len:" + len);
					final SocketMsgModel model = SocketMsgModel.getInstance(json);
					if (myHandler != null && model != null) {
						// The broadcast is posted to the main thread, and model is final so the
						// runnable can capture it.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent("soltelor_broadcast_action_server_push");
								intent.putExtra("socket_data", model);
								mContext.sendBroadcast(intent);
							}
						});
					}
				} catch (IOException e) {
					// Errors are only logged, and the loop keeps receiving while mRun stays true.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
