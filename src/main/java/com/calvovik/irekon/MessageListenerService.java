/*
 * Turns a wearable message on one fixed path into a local notification. The JSON payload supplies
 * the question count for the text, and tapping the notification opens WatchActivity with the
 * notification id as an extra.
 */
package com.calvovik.irekon;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListenerService extends WearableListenerService {

	private static final String NOTIFICATION_PATH = "/Irekon/notify-todo";
	private static final String TAG = "Notifiy Watch Service";
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Messages on any other path are ignored with no notification.
		if (messageEvent.getPath().equals(NOTIFICATION_PATH)) {
			Log.d(TAG,"Got message to make watch notification");
			
			// With a fixed id, each later message replaces the shown notification instead of
			// adding another.
			int notificationId = 1;
			
			Intent watchViewIntent = new Intent(this, WatchActivity.class);
			watchViewIntent.putExtra("Notification", notificationId);
	        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0,
	        		watchViewIntent, 0);
	        
			try {
				// The message payload is JSON carrying the number of pending questions
				JSONObject questions = new JSONObject(new String(messageEvent.getData()));
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
						setSmallIcon(R.drawable.calvovik_notification_icon).
						setContentTitle("Ireckon questions available!").
						setContentText("You have " + questions.getString("questions_left") + " new questions").
						setContentIntent(viewPendingIntent);
				
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
				
				notificationManager.notify(notificationId, builder.build());
			} catch (JSONException e) {
				// On that failure, only the stack trace is printed and no notification is posted.
				e.printStackTrace();
			}
		}
	}

}
