/*
 * Collects the app-wide constants and one helper. The constants cover the service endpoints for
 * the download and delete counters, the web pages and GCM registration, and the int codes for sort
 * orders and download states. The helper broadcasts a message for the UI to show, so its action
 * and extra key must match whatever receiver listens for them.
 */
package com.galvadex.cexmag;

import android.content.Context;
import android.content.Intent;

public final class AppFinal {
	public static final int DENSITY_XHIGH = 320;
	
	/**
	 * The counter URLs end with "&" so that more query parameters can be appended directly.
	 */
	public static final String AFTER_COMPLETE_DOWNLOAD_MAGAZINE_CALL_URL = "http://magazine-service.example/mag/add_counter.php?action=DWL&app_id=com.galvadex.cexmag&v=1&";
	public static final String AFTER_COMPLETE_DELETE_MAGAZINE_CALL_URL  = "http://magazine-service.example/mag/add_counter.php?action=DLT&app_id=com.galvadex.cexmag&v=1&";
	public static final String WEBPAGE_PRICE_URL 	   					= "http://magazine-service.example/price.htm";
	public static final String WEBPAGE_ABOUT_URL 	   					= "http://magazine-service.example/about.htm";
	public static final String WEBPAGE_ANNOUNCE_URL 					= "http://magazine-service.example/announce.htm";
	/**
	 * Ends with "id=" so the registration ID can be appended as its value.
	 */
	public static final String GCM_REGISTRATION_URL 	   				= "http://magazine-service.example/v2/dv_action.php?action=REG&app_id=com.galvadex.cexmag&v=1&id=";
	
	
	
	 public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	 
	 /**
	  * Intent used to display a message in the screen.
	  */
	 public static final String DISPLAY_MESSAGE_ACTION =
			 "com.galvadex.cexmag.DISPLAY_MESSAGE";

	 /**
	  * Intent's extra that contains the message to be displayed.
	  */
	 public static final String EXTRA_MESSAGE = "message";

	 /**
	  * Notifies UI to display a message.
	  *
	  * @param context application's context.
	  * @param message message to be displayed.
	  */
	 static void displayMessage(Context context, String message) {
		 // Sent as a plain broadcast, so every receiver registered for this action gets it.
		 // Nothing happens if none is registered.
		 Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		 intent.putExtra(EXTRA_MESSAGE, message);
		 context.sendBroadcast(intent);
	 }
	                               
	public static final int Tidy_BY_TITLE       = 0;
	public static final int Tidy_BY_SERIES      = 1;
    public static final int Tidy_BY_RELEASEDT   = 2;
    
    
    public static final int Complete_State = 1;
    public static final int Downloading_State = 2;
    public static final int DownloadPause_State = 3;
    public static final int Edit_State = 4;
    public static final int ReDownloadState = 5; 
    
    public static final int SEVEN_INCH = 1024;
}
