/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications; for DVR alarm
 * pushes it also stores a record of the alarm. onMessageReceived shows a plain notification for a
 * message that has a notification payload but no "name" data key. Otherwise it looks up the stored
 * DVR whose name equals "name" and, if that DVR has push enabled, calls handleDataMessage. That
 * method builds a title and body from the motion and sensor bit masks, the IoT fields and the
 * watch flag. It saves them through PushAlarmStorage and passes every data pair as extras to
 * showNotification, which trims old notifications and then posts the new one.
 */
package kr.co.calmerel.aViewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dam.cctv.viewer.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import common.BitMaskUtil;
import common.DvrInfoLoader;
import common.ProtoBufDVRInfo;

import gcm.PushAlarmStorage;
import gcm.ProtoBufPushAlarmList$PushAlarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class FcmListenerService extends FirebaseMessagingService {

	/**
	 * Orders notifications oldest first by post time, so after sorting, index 0 is the earliest.
	 */
	private final Comparator<StatusBarNotification> postTimeComparator = new Comparator<StatusBarNotification>() {
		@Override
		public int compare(StatusBarNotification o1, StatusBarNotification o2) {
			return Long.compare(o1.getPostTime(), o2.getPostTime());
		}
	};

	/**
	 * Keeps the number of active notifications under a ceiling by cancelling at most one per call,
	 * just before a new one is posted. getActiveNotifications needs API 23, hence the early return
	 * below M.
	 */
	private void trimNotifications(NotificationManager nm) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// The ceiling is 25 above API 28 and 49 otherwise. For example, with 25 notifications
		// active on API 29, 25 >= 25, so one is cancelled to make room for the new post.
		int maxNotification = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? 25 : 49;
		StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();
		ArrayList<StatusBarNotification> statusBarNotifList = new ArrayList<>();
		for (StatusBarNotification statusBarNotification : statusBarNotifications) {
			statusBarNotifList.add(statusBarNotification);
		}
		if (statusBarNotifications != null && statusBarNotifications.length >= maxNotification) {
			Collections.sort(statusBarNotifList, postTimeComparator);
			StatusBarNotification statusBarNotification = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				for(int i = 0; i < statusBarNotifList.size(); i++) {
					// From API 26, only untagged notifications are candidates, and the oldest one
					// is taken. Notifications posted by this class use notify(id, ...) with no
					// tag.
					if (statusBarNotifList.get(i).getTag() == null) {
						statusBarNotification = statusBarNotifList.get(i) ;
						break;
					}
				}
				// nothing without a tag to remove
				if (statusBarNotification == null) {
					return;
				}
			} else {
				// Below API 26 the oldest active notification is cancelled.
				statusBarNotification = statusBarNotifList.get(0);
			}
			// cancel(id) targets the untagged notification with this id, matching how notify(id,
			// ...) posted it.
			nm.cancel(statusBarNotification.getId());
		}
	}


	private void showNotification(String title, String message, Bundle data) {
		int id = (int) System.currentTimeMillis();	// 유니크한 pending intent request id를 만들기위해..

		Intent intent;
		// A title containing the exact, case-sensitive text IOT200 opens the alarm list; every
		// other title opens DisplayActivity.
		if(title.contains("IOT200"))
			 intent = new Intent(this , PushAlarmListActivity.class);
		else
			intent = new Intent(this, DisplayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the target activity,
		// which then receives these extras through onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if(data != null) intent.putExtras(data);
		
		// The same id serves as the request code and the notification id, so each push keeps its
		// own PendingIntent extras instead of overwriting an earlier one's.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The app_name string resource, looked up by name at run time, is used as both the channel
		// id and the channel name.
		CharSequence text = getApplicationContext().getResources().getText(getApplicationContext().getResources().getIdentifier("app_name", "string", getApplicationContext().getPackageName()));
		String channel_id = text.toString();
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String notification_string = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ping;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id);
			notificationBuilder.setSmallIcon(getNotificationIcon());
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(message);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			notificationBuilder.setContentIntent(pendingIntent);
			// The group key includes the per-notification id, so each notification is in a group
			// of its own.
			notificationBuilder.setGroup("" + channel_id + "_push_alarm_" + id);
			notificationBuilder.setSound(notificationSound);
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Trimming before notify means the new notification is not counted toward the ceiling.
			trimNotifications(notificationManager);
			notificationManager.notify(id, notificationBuilder.build());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelName = text.toString();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			trimNotifications(manager);
			NotificationChannel mChannel = new NotificationChannel(channel_id, channelName, NotificationManager.IMPORTANCE_HIGH);
			mChannel.setSound(notificationSound, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build());
			// The channel is created only once; an existing channel keeps the sound and importance
			// it was created with, and mChannel is then discarded.
			if(manager.getNotificationChannel(channel_id) == null){
				manager.createNotificationChannel(mChannel);
			}
			Notification.Builder notificationBuilder = new Notification.Builder(this, channel_id);
			notificationBuilder.setSmallIcon(getNotificationIcon());
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(message);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setContentIntent(pendingIntent);
			notificationBuilder.setShowWhen(true);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setGroup("" + channel_id + "_push_alarm_" + id);
			manager.notify(id, notificationBuilder.build());
		}

	}

	public static int getNotificationIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return R.drawable.ic_notification;
		} else {
			return R.drawable.ic_launcher;
		}
	}

	private void handleDataMessage(RemoteMessage remoteMessage) {
		
		int motion = 0, sensor = 0;
		
		try {
			// A missing key gives null, and Integer.parseInt(null) throws NumberFormatException,
			// so an absent or non-numeric value becomes 0, meaning no channels.
			motion = Integer.parseInt(remoteMessage.getData().get("motion"));
		} catch (NumberFormatException e) {
			motion = 0;
		}
		
		try {
			sensor = Integer.parseInt(remoteMessage.getData().get("sensor"));
		} catch (NumberFormatException e) {
			sensor = 0;
		}

		String MotionTitle = "", MotionTxt = "";
		
		// This opens the bracketed channel list; the closing bracket replaces the trailing comma
		// after the bit loop below.
		if(motion != 0) {
			MotionTitle += getApplicationContext().getString(R.string.str_pushmsg_motion);
			MotionTxt  = "[" + getApplicationContext().getString(R.string.str_motion) + " > " + getApplicationContext().getString(R.string.str_channel);
		}
		
		String SensorTitle = "", SensorTxt = "";
		if(sensor != 0) {
			SensorTitle += getApplicationContext().getString(R.string.str_pushmsg_sensor);	
			SensorTxt = "[" + getApplicationContext().getString(R.string.str_sensor) + " > " + getApplicationContext().getString(R.string.str_channel);
		}

		String IotTitle = "", IotTxt = "";
		String encType = remoteMessage.getData().get("type");
		// Only types containing iot200 read iot200_id, which is shown 1-based, so an iot200_id of
		// 0 displays as ID:1. A type outside the three cases leaves the IoT title and text empty.
		if(encType != null && encType.contains("iot200")) {
			int IotId = 0;
			String temperrature = "";
			try { IotId = Integer.parseInt(remoteMessage.getData().get("iot200_id")); }
			catch(NumberFormatException e) {
				IotId = 0;
			}
			switch (encType) {
				case "iot200_error":
					IotTitle += getApplicationContext().getString(R.string.str_iot_error) + "!";
					IotTxt = "[" + getApplicationContext().getString(R.string.str_iot_error) +
							" > ID:" + (IotId + 1) + "]";
					break;
				case "iot200_sensor_error":
					IotTitle += getApplicationContext().getString(R.string.str_iot_sensor_error);
					IotTxt = "[" + getApplicationContext().getString(R.string.str_iot_sensor_error) +
							" > ID:" + (IotId + 1) + "]";
					break;
				case "iot200_limit_error":
					temperrature = remoteMessage.getData().get("temperature");
					IotTitle += getApplicationContext().getString(R.string.str_iot_temperature_error);
					IotTxt = "[" + getApplicationContext().getString(R.string.str_iot_temperature_error) + " > " +
							"ID:" + (IotId + 1) + ", TEMP.:" + temperrature + "]";
					break;
			}
		}

		String WatchTitle = "", WatchTxt = "";
		// A value other than true (case-insensitive) counts as watch off; an absent key adds
		// nothing.
		if(remoteMessage.getData().get("watch") != null) {
			if(Boolean.parseBoolean(remoteMessage.getData().get("watch")))
			{
				WatchTitle += getApplicationContext().getString(R.string.str_watch_on_title);
				WatchTxt += getApplicationContext().getString(R.string.str_watch_on_body);
			}
			else {
				WatchTitle += getApplicationContext().getString(R.string.str_watch_off_title);
				WatchTxt += getApplicationContext().getString(R.string.str_watch_off_body);
			}
		}


		// The title is the DVR name in brackets, followed by each non-empty category title in the
		// order motion, sensor, IoT, watch.
		String name = "[" + remoteMessage.getData().get("name") + "] " +
				MotionTitle + SensorTitle + IotTitle + WatchTitle;

		// Channels 1 to 16 are checked. Each bit i that BitMaskUtil reports as set appends i+1 and
		// a comma to the matching text.
		for(int i = 0; i < 16; ++i) {
			if(BitMaskUtil.isBitSet(motion, i)) {
				MotionTxt += (i+1) + ",";
			}
			
			if(BitMaskUtil.isBitSet(sensor, i)) {
				SensorTxt += (i+1) + ",";
			}
		}
		
		// This uses the same nonzero test that opened the bracket, so a zero mask leaves its text
		// empty.
		if(motion != 0)
			MotionTxt = MotionTxt.substring(0,MotionTxt.length()-1) + "]";
		
		if(sensor != 0)
			SensorTxt = SensorTxt.substring(0, SensorTxt.length()-1) + "]";
		
		String body = null;

		// For the Korean locale, "time" is parsed as yyyy-MM-dd HH:mm:ss and reformatted as month,
		// day and time. If parsing fails, the raw "time" is used as in other locales.
		if(Locale.getDefault().getLanguage().equals("ko")) {
			Date date = null;
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = dateFormatter.parse(remoteMessage.getData().get("time"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			if(date != null) {
				dateFormatter = new SimpleDateFormat("M월 d일 HH:mm:ss");
				body = "[" + dateFormatter.format(date) + "] " + MotionTxt+" "+SensorTxt + " " + IotTxt + " " + WatchTxt;
			}
		}
		if(body == null) {
			// Other locales, and a Korean time that does not parse, put the raw "time" string into
			// the body unchanged.
			body = remoteMessage.getData().get("time") + " " + MotionTxt+" "+SensorTxt + " " + IotTxt + " " + WatchTxt;
		}
		
		// The stored record keeps the raw name and time beside the formatted title and body, so
		// the list screen can rebuild DisplayActivity extras from it later.
		ProtoBufPushAlarmList$PushAlarm.Builder alarm = ProtoBufPushAlarmList$PushAlarm.newBuilder();
		alarm.setBody(body);
		alarm.setTitle(name);
		alarm.setMotion(motion);
		alarm.setName(remoteMessage.getData().get("name"));
		alarm.setSensor(sensor);
		alarm.setTime(remoteMessage.getData().get("time"));

		// vloss is stored only when the key is present.
		if(remoteMessage.getData().get("vloss") != null) {
			alarm.setVloss(Integer.parseInt(remoteMessage.getData().get("vloss")));
		}

		
		PushAlarmStorage.saveAlarm(this, alarm.build());
		

		Bundle bundle = new Bundle();
	
		// Every data pair is copied as a string extra, so the opened activity receives the same
		// keys the push carried.
		Iterator<Entry<String, String>> it = remoteMessage.getData().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			bundle.putString(e.getKey(), e.getValue());
		}

		showNotification(name, body, bundle);
		
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("FcmListenerService", "From: " + remoteMessage.getFrom());
		Log.d("FcmListenerService", "Message: " + remoteMessage.getData());
		Log.d("FcmListenerService", "Notification: " + remoteMessage.getNotification());

		// This path skips the DVR lookup and the push-enable check, and saves no alarm.
		if ( !remoteMessage.getData().containsKey("name") && remoteMessage.getNotification() != null ) {
			showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
			return;
		}

        String from = remoteMessage.getFrom();

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }


        // The DVR list is read from storage again on every push.
        DvrInfoLoader loader = new DvrInfoLoader(this); 
        loader.load();
        ProtoBufDVRInfo.DVRInfo current = null;

        for (int i = 0; i < loader.dvrList.getDvrinfoCount(); i++) {
		  // The name match is exact and case-sensitive, and the first match wins; no name matches none.
		  if (loader.dvrList.getDvrinfo(i).getName().equals(remoteMessage.getData().get("name"))) {
			 current = loader.dvrList.getDvrinfo(i);
			 break;
		  }
		}

        // If no stored DVR matches the name, or the matching DVR has push disabled, the message
        // produces no notification and no saved alarm.
        if (current != null && current.getPushmsg().getPushEnable()) {
        	handleDataMessage(remoteMessage);
        }
	}
}
