/*
 * Keeps a heartbeat going with one-shot RTC_WAKEUP alarms that send Action_Text back to this
 * receiver. Each firing re-arms the alarm and broadcasts the socket heartbeat only if the user is
 * logged in, the DBManager message setting is on and a network is available. One failed check ends
 * the chain until HeartBeat is called again. The period is kept in the shared static
 * HConst.HeartBeatInterval.
 */
package com.soltelor.app.model.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.db.DBManager;
import com.soltelor.app.model.protocol.HttpUtil;
import com.soltelor.app.model.util.HConst;

import java.sql.Time;

/**
 * 发送心跳的广播器
 * @ClassName: HeartBeatAlarmReceiver 
 *
 */
public class HeartBeatAlarmReceiver extends BroadcastReceiver {
	
	/**心跳的标识*/
	public static final String Action_Text = "soltelor_broadcast_type_heart_beat";

	public final String Tag = HeartBeatAlarmReceiver.class.getSimpleName(); 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Action_Text.equals(intent.getAction())) {
			new Time(System.currentTimeMillis());
			//判断是否是登录状态
			ConfigSolteLorSystem config = InitAppManager.getInstance(context).getSolteLorSysConfig();
			if (config.isLogin()) {
				//再判断是否已经开启双向实时通知(被其它地方关闭)
				if (DBManager.getInstance().getMsgSetting()) {
					//再判断网络是否可用
					if (HttpUtil.checkNet(context)) {
						// Wi-Fi uses 30000 ms and any other network 15000 ms, written back into
						// the shared static.
						if (HttpUtil.isWIFI(context)) {
							if (HConst.HeartBeatInterval != 30000) {
								HConst.HeartBeatInterval = 30000;
							} 
						} else {
							if (HConst.HeartBeatInterval != 15000) {
								HConst.HeartBeatInterval = 15000;
							}
						}
						// Arms the next firing before sending this beat; skipping it would stop
						// all later heartbeats.
						HeartBeat(context, HConst.HeartBeatInterval);
						//发送心跳给服务器
						Intent heartIntent = new Intent("soltelor_broadcast_type_socket_heartbeat_text");
						context.sendBroadcast(heartIntent);
					}
				}
			}
		}
	}
	
	/**
	 * 发送心跳
	 * @param context 上下文Context
	 * @param needTime 周期时间
	 */
	public static void HeartBeat(Context context, long needTime) {
		Intent f_intent = new Intent(context, HeartBeatAlarmReceiver.class);
		f_intent.setAction(Action_Text);
		// Request code 0 with the same component and action gives a matching PendingIntent, so
		// AlarmManager.set replaces any pending alarm instead of adding one.
		PendingIntent f_pIntent = PendingIntent.getBroadcast(context, 0,
				f_intent, 0);
		// 设置一个闹钟，在n的时间后触发一次
		long fTriggerTime = System.currentTimeMillis() + needTime;
		// 然后可以根据需要，来改变这个时间，从而动态控制
		AlarmManager fma = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 参数：闹钟的类型，闹钟执行时间，闹钟响的时候所对应的动作（PendingIntent）
		fma.set(AlarmManager.RTC_WAKEUP, fTriggerTime, f_pIntent);
	}
	
	/**
	 * 停止发送心跳
	 * @param context 上下文Context
	 */
	public static void cancelHeartBeat(Context context) {
		Intent f_intent = new Intent(context, HeartBeatAlarmReceiver.class);
		f_intent.setAction(Action_Text);
		// Must match HeartBeat's PendingIntent (same class, action and request code) for cancel to
		// find the alarm.
		PendingIntent f_pIntent = PendingIntent.getBroadcast(context, 0,
				f_intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(f_pIntent);
	}
}
