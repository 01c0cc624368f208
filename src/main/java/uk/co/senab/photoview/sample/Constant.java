/*
 * Shared static strings: the screenshot folder under external storage, a network error message and
 * a web service base URL.
 */
package uk.co.senab.photoview.sample;

import android.os.Environment;

public class Constant {
	
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Screenshotss/";
	public static String network_error = "Please check your internet connection.";

	public static String Web_URL="http://webservice-host.example/webservice/";
}
