/*
 * Receives Google Cloud Messaging callbacks for the app. A push with a non-empty "text" extra goes
 * one of two ways: it is broadcast to an open store screen, or it is kept in MagazineApp's static
 * fields. In both cases it is also shown as a notification that opens the store screen. A
 * successful registration stores its ID in MagazineApp.g_strDeviceToken, while errors and
 * unregistration are only logged.
 */
package com.galvadex.cexmag;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvadex.cexmag.store.StoreActivity;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
    
	@SuppressWarnings("hiding")
	private static final String TAG = "GCMBaseIntentService";
	
	/**
	 * The system creates the service through the no-argument constructor, so this one takes the
	 * project ID from AppFinal.
	 */
	public GCMIntentService() {
        super(AppFinal.GCM_PROJECT_ID);
    }
	
   public GCMIntentService(String projectId){
		super(projectId);
	}
   	
   
	   @Override
	   protected void onError(Context context, String errMsg) {
		   Log.w(TAG, "onError!! " + errMsg);
	   }
	 
	   @Override
	   protected void onMessage(Context context, Intent intent) {
		 String message = intent.getStringExtra("text");
		 if(message !=null && !"".equals(message)){
			 // When the store screen flag is false, nothing is broadcast and the text is kept in
			 // MagazineApp's statics instead.
			 if(StoreActivity.g_StoreActivityExist){
				 AppFinal.displayMessage(context, message);
			 }else{
				 MagazineApp.g_bRunDueNotification = true;
				 MagazineApp.g_strNotificationMessage = message;
			 }
			 
			 generateNotification(context, message);
		 }
	   }
	 
	   /**
	    * Issues a notification to inform the user that server has sent a message.
	    */
	   private void generateNotification(Context context, String message) {
	       int icon = R.drawable.application_icon;
	       long when = System.currentTimeMillis();
	       NotificationManager notificationManager = (NotificationManager)
	               context.getSystemService(Context.NOTIFICATION_SERVICE);
	       Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when);
	       
	       String title = context.getString(R.string.app_name);
	       
	       Intent notificationIntent = new Intent(context, StoreActivity.class);
	       // set intent so it does not start a new activity
	       notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	               Intent.FLAG_ACTIVITY_CLEAR_TOP |
	               Intent.FLAG_ACTIVITY_SINGLE_TOP);
	       // Request code 0 and flags 0 make every notification use the same PendingIntent.
	       PendingIntent myIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	       Notification notification = builder.setContentTitle(title).setContentText(message).setContentIntent(myIntent).build();
	       notification.flags |= Notification.FLAG_AUTO_CANCEL;
	       notification.defaults |= Notification.DEFAULT_SOUND;
	       notification.defaults |= Notification.DEFAULT_VIBRATE;
	       
	       // The fixed ID of 0 makes each new push replace the previous notification rather than
	       // stack. NotificationBroadcastReceiver cancels this same ID.
	       notificationManager.notify(0, notification);
	}
	 
	@Override
	protected void onRegistered(Context context, String regID) {
		// A null or empty ID leaves any previously stored token unchanged.
		if(regID != null && !regID.equals("")){
			MagazineApp.g_strDeviceToken = regID;
		}
	}
	 
	@Override
	protected void onUnregistered(Context context, String regID) {
		Log.w(TAG, "onUnregistered!!" + regID);
	}
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
}
