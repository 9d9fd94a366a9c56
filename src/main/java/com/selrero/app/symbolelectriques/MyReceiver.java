/*
 * Posts a notification each time its broadcast arrives; tapping it starts Splash and dismisses it.
 * On Android 8 and later the "daily" channel is registered first, because a notification on an
 * unregistered channel is not shown there, and registering the same id again on later broadcasts
 * is allowed.
 */
package com.selrero.app.symbolelectriques;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/*
 * MyReceiver
 *
 * The daily alarm: a notification that opens the app
 *
 * */
public class MyReceiver extends BroadcastReceiver {

	static final String CHANNEL_ID = "daily";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Request code 0 with no flags gives every broadcast the same PendingIntent for Splash.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking
		// beside it.
		notificationManager.notify(0, builder.build());
	}
}
