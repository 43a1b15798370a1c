/*
 * Turns a server push broadcast into a status-bar notification. onReceive reads the SocketMsgModel
 * extra, and getMsgType folds its nonzero counters into a bitmask that picks the text and the
 * "type" extra for the click intent. The click opens MainTabActivity when SystemUtils.isRunning
 * reports the app running, otherwise the launch intent. A zero mask shows nothing, and a
 * trends-only push while running is rebroadcast instead of shown. On API 16 the ring plays through
 * a MediaPlayer, and only when willNotify confirms a notification follows; elsewhere it is
 * attached as the notification sound.
 */
package com.soltelor.app.model.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.soltelor.app.R;
import com.soltelor.app.model.protocol.data.SocketMsgModel;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.ui.MainTabActivity;

import java.io.IOException;

/**
 * 服务器端推送的广播器
 * @ClassName: ServerPushDataReceiver 
 *
 */
public class ServerPushDataReceiver extends BroadcastReceiver  {
	
	/**推送的标识*/
	public static final String Action_Text = "soltelor_broadcast_action_server_push";

	public final String Tag = ServerPushDataReceiver.class.getSimpleName();
	
	/**通知栏的显示id*/
	public static final int Notify_Flag_Id = 50;
	
	/**数据标识*/
	public static final String Data_flag = "socket_data";
	
	/**对应 type 参数数据 @XXX@提醒 type=1*/
	public static final int Push_Type_At_Me = 1;
	/**对应 type 参数数据 评论我的 type=2*/
	public static final int Push_Type_Comment_Me = 2;
	/**对应 type 参数数据 转发我的 type=4*/
	public static final int Push_Type_Forward_Me = 4;
	/**对应 type 参数数据 系统消息  type=8*/
	public static final int Push_Type_System_Info = 8;
	/**对应 type 参数数据 群组消息 newMsg 群组有新消息 type=16*/
	public static final int Push_Type_Group_Info = 16;
	/**对应 type 参数数据 动态有新的消息 type=32*/
	public static final int Push_Type_New_Trends_Msg = 32;
	/**对应 type 参数数据 没有新的消息 只是个标识*/
	public static final int Push_Type_None = 0;
	/**intent 中 type 参数的 key*/
	public static final String Type_flag = "type";
	
	@Override
	public void onReceive(Context context, Intent intentData) {
		if (Action_Text.equals(intentData.getAction())) {
			SocketMsgModel data = (SocketMsgModel)intentData.getSerializableExtra(Data_flag); 
			ShowNotification(context, data);
		}
	}

	/**
	 * 通知栏显示
	 * @param data
	 */
	private void ShowNotification(Context context, SocketMsgModel data) {
		//实例化一个通知，指定图标、概要、时间
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();

		//点击后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		notification.icon = R.drawable.ic_launcher;
		Uri ringUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099648");

		try {
			// The MediaPlayer path runs only on API 16; all other cases, including API 16 with
			// nothing to show, fall to the else branch and just set notification.sound.
			if (null != ringUri && Build.VERSION.SDK_INT == 16 && willNotify(context, data)) {
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// A failed setDataSource is only printed; prepareAsync may then throw
					// IllegalStateException, which releases the player and is swallowed by the
					// outer catch, so the notification still goes out silently.
					mediaPlayer.setDataSource(context, ringUri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The player plays once prepared and frees itself on completion or error, so
				// nothing else has to hold or release it.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						// Returning true marks the error handled, which keeps MediaPlayer from
						// also calling the completion listener and releasing the player twice.
						return true;
					}
				});
				try {
					mediaPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					mediaPlayer.release();
					throw e;
				}
			} else {
				if (null != ringUri) {
					notification.sound = ringUri;
				}
			}
		} catch (Exception e) {
		}
		// Vibration is added on every path, whether or not a sound was set.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notification.contentView = notificationView;
		
		boolean isRun = SystemUtils.isRunning(context);
		
		Intent intent;
		if (isRun) {
			intent = new Intent();
			intent.setClass(context, MainTabActivity.class);
		} else {
			String Packagename = context.getPackageName();
			try {
				intent = context.getPackageManager().getLaunchIntentForPackage(Packagename);
			} catch (Exception e) {
				e.printStackTrace();
				intent = new Intent();
			}
		}
		
		String tipText = "";
		int type = getMsgType(data);
		// Cases match exact values, so only single-bit masks get their own text. For example,
		// atNum 1 and commentNum 2 give mask 3 and fall to default.
		switch (type) {
		case Push_Type_Comment_Me:
			tipText = "有人评论了你，快去回复吧!";
			intent.putExtra(Type_flag, 3);
			break;
		case Push_Type_Forward_Me:
			tipText = "有人转发了你，快去瞧一下吧!";
			intent.putExtra(Type_flag, 3);
			break;
		case Push_Type_At_Me:
			tipText = "有人@了你，快去看一下吧!";
			intent.putExtra(Type_flag, 3);
			break;
		case Push_Type_System_Info:
			tipText = "收到一条系统消息，快去看看吧!";
			intent.putExtra(Type_flag, 3);
			break;
		case Push_Type_Group_Info:
			tipText = "减肥小组有新消息了，快去瞧一下吧!";
			intent.putExtra(Type_flag, 3);
			break;
		case Push_Type_New_Trends_Msg:
			tipText = "您所在小组有了新的动态，快去看吧!";
			// A trends-only push while the app runs is rebroadcast as a new-trends action and
			// returns without a notification; when not running, the click carries type 0.
			if (!isRun) {
				intent.putExtra(Type_flag, 0);
			} else {
				Intent msgIntent = new Intent("soltelor_broadcast_action_new_trends_msg");
				context.sendBroadcast(msgIntent);
				return;
			}
			break;
		case Push_Type_None:
			return;
		default:
			tipText = "您有新的消息,快去查看吧!";
			// A combined mask carries type 0 when the trends bit is set and 3 otherwise. For
			// example, comments plus group posts give 2|32 = 34, so type 0.
			if ((type & Push_Type_New_Trends_Msg) != 0) {
				intent.putExtra(Type_flag, 0);
			} else {
				intent.putExtra(Type_flag, 3);
			}
			break;
		}

		notificationView.setTextViewText(R.id.notification_text_view, tipText);
		notification.tickerText = tipText;

		// FLAG_CANCEL_CURRENT with request code 0 replaces the previous PendingIntent, so the
		// click always carries this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.contentIntent = contentIntent;

		try {
			// The fixed id means each new push replaces the previous notification instead of
			// stacking.
			notificationManager.notify(Notify_Flag_Id, notification);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Whether ShowNotification goes on to show a notification, so the API 16 ring is played only then.
	 */
	private boolean willNotify(Context context, SocketMsgModel data) {
		int type = getMsgType(data);
		// Mirrors the two early returns in ShowNotification's switch: mask 0, and trends-only
		// while running.
		return type != Push_Type_None
				&& !(type == Push_Type_New_Trends_Msg && SystemUtils.isRunning(context));
	}

	/**
	 * ORs one bit per nonzero counter. For example, atNum 2 and sysNoticeNum 1 give 1|8 = 9; a
	 * null model gives Push_Type_None.
	 */
	private int getMsgType(SocketMsgModel data) {
		if (null == data) {
			return Push_Type_None;
		}
		int type = 0;
		if (data.atNum > 0) {
			type = type | Push_Type_At_Me;
		}
		if (data.commentNum > 0) {
			type = type | Push_Type_Comment_Me;
		}
		if (data.forwardNum > 0) {
			type = type | Push_Type_Forward_Me;
		}
		if (data.sysNoticeNum > 0) {
			type = type | Push_Type_System_Info;
		}
		if (data.groupNoticeNum > 0) {
			type = type | Push_Type_Group_Info;
		}
		if (data.groupPostNum > 0) {
			type = type | Push_Type_New_Trends_Msg;
		}
		return type;
	}
	
}
