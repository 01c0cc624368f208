/*
 * Clears the app's push notification when it receives a broadcast with the action
 * "notification_cancelled". Any other action is ignored.
 */
package com.galvadex.cexmag;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {  
  
	@Override
	public void onReceive(Context context, Intent intent) {  
		// The sender must use exactly this literal action string.
		if (intent.getAction().equals( "notification_cancelled" )){
			clearNotification(context);
		}
	}  
 
	private void clearNotification(final Context context){
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
	    // Cancels the push notification, which GCMIntentService posts with ID 0; other IDs stay.
	    notificationManager.cancel(0);
	}

}
