/*
 * Application-wide mutable state held in public static fields, readable either directly or through
 * the paired static getters and setters. The accessors add no checks, so both routes see and
 * change the same values. The lists start empty and are shared by reference, so changes made
 * through one reference are seen by every other holder of it. Values last only as long as the
 * class stays loaded in the process.
 */
package uk.co.senab.photoview.sample;

import android.app.Application;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class Global extends Application {
	
	/**
	 * Null until setOverlay_rl is called.
	 */
	public static RelativeLayout[] overlay_rl;
	public static String current_image=null;
	public static String mFolderName=null;
	public static int  current_item=0;
	public static boolean isPagerEnabled=true;
	public static boolean  isVideolocal=false;
	public static boolean  doubleTapFlag=true;
	public static boolean  isDoubleTapped=true;
	public static int  VideoActivity=0;
	/**
	 * Default video name until setVideoName replaces it.
	 */
	public static String videoName="v1";
	public static int MAXX=0,MAXY=0,REMOVE_VIDEO=0;
	/**
	 * Non-null from the start, so callers may add to them without first calling a setter.
	 */
	public static ArrayList<HashMap<String , String>> xmlPointList = new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap<String , String>> imagesName = new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap< String, Integer>> layout_list = new ArrayList<HashMap<String,Integer>>();

	public static int getVideoActivity() {
		return VideoActivity;
	}
	public static void setVideoActivity(int videoActivity) {
		VideoActivity = videoActivity;
	}
	public static RelativeLayout[] getOverlay_rl() {
		return overlay_rl;
	}
	public static void setOverlay_rl(RelativeLayout[] overlay_rl) {
		Global.overlay_rl = overlay_rl;
	}
	public static String getmFolderName() {
		return mFolderName;
	}
	public static void setmFolderName(String mFolderName) {
		Global.mFolderName = mFolderName;
	}
	public static String getVideoName() {
		return videoName;
	}
	public static void setVideoName(String videoName) {
		Global.videoName = videoName;
	}
	public static int getREMOVE_VIDEO() {
		return REMOVE_VIDEO;
	}
	public static void setREMOVE_VIDEO(int rEMOVE_VIDEO) {
		REMOVE_VIDEO = rEMOVE_VIDEO;
	}
	public static int getMAXX() {
		return MAXX;
	}
	public static void setMAXX(int mAXX) {
		MAXX = mAXX;
	}
	public static int getMAXY() {
		return MAXY;
	}
	public static void setMAXY(int mAXY) {
		MAXY = mAXY;
	}
	public static String getCurrent_image() {
		return current_image;
	}
	public static void setCurrent_image(String current_image) {
		Global.current_image = current_image;
	}
	/**
	 * Returns the live list, not a copy; entries a caller adds are visible everywhere.
	 */
	public static ArrayList<HashMap<String, Integer>> getLayout_list() {
		return layout_list;
	}
	/**
	 * Replaces the reference; code still holding the old list keeps seeing the old contents.
	 */
	public static void setLayout_list(ArrayList<HashMap<String, Integer>> layout_list) {
		Global.layout_list = layout_list;
	}
	public static ArrayList<HashMap<String, String>> getXmlPointList() {
		return xmlPointList;
	}
	public static void setXmlPointList(ArrayList<HashMap<String, String>> xmlPointList) {
		Global.xmlPointList = xmlPointList;
	}
	public static ArrayList<HashMap<String, String>> getImagesName() {
		return imagesName;
	}
	public static void setImagesName(ArrayList<HashMap<String, String>> imagesName) {
		Global.imagesName = imagesName;
	}
	
	

}
