package com.quaterix.saver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The "Не интересно" action: cancels the notification named by the extra "notificationId". */
public class ButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no "notificationId" extra the id read is 0, so notification 0 is cancelled.
		manager.cancel(intent.getIntExtra("notificationId", 0));
	}
}
