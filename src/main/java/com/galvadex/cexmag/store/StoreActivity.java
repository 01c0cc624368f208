/*
 * Runs the store screen, which lists magazine issues as a grid of thumbnail tiles beside a menu of
 * categories, with a swipeable slider above them. onCreate picks the phone or tablet layout from
 * the computed screen diagonal, loads the slider feed with an AsyncTask, builds the menu buttons
 * from a raw XML resource and requests the first category's list. Each list request runs on a
 * DownloadXMLThread that posts to mFinishDownloadHandler, which parses the reply on the main
 * thread into parallel per-issue arrays, rebuilds the tiles and starts one DownloadThumbnailThread
 * per cover; each of these posts back through the same handler. Tapping a tile copies that issue's
 * fields into static fields and opens the detail popup on tablets or DetailViewActivity on phones.
 * Menu, search and load-more taps all send the list request again, with limit parameters appended
 * to the path.
 */
package com.galvadex.cexmag.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvadex.cexmag.AppFinal;
import com.galvadex.cexmag.MagazineApp;
import com.galvadex.cexmag.R;
import com.galvadex.cexmag.WakeLocker;
import com.galvadex.cexmag.library.DownLoadInfo;
import com.galvadex.cexmag.library.GetRealSize;
import com.galvadex.cexmag.library.LibraryActivity;
import com.galvadex.cexmag.settings.TextPref;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreActivity  extends FragmentActivity{
	// Web service
	static final String URL = "http://store.example/genrss_ts.php?feed_id=ce_MGF";
	// XML node keys
	public static final String KEY_ITEM = "item"; // parent node
	public static final String KEY_ID = "id";
	/**
	 * Tag of the slider image address; the i-th node with this tag fills sliderURL[i].
	 */
	public static final String KEY_URL = "emb_url";
	/**
	 * Tag of the slider link; the i-th slider item reads the (i+1)-th node with this tag, so the
	 * first link node in the feed is skipped.
	 */
	public static final String KEY_LINK = "link";
	public static final int LOOPS = 1;
	
	/**
	 * Set true at the end of onCreate and back to false in onDestroy.
	 */
	public static boolean g_StoreActivityExist = false;
	/**
	 * Number of slider items. The background task sets it to 0, and onPostExecute sets it to the
	 * item count when a document arrived.
	 */
	public static int PAGES = 1;
	public static int CURRENT_PAGE = 0;
	/**
	 * Static arrays, one entry per slider page, filled in onPostExecute and reallocated only when
	 * the page count changes.
	 */
	public static String[] sliderURL = null;
	public static String[] sliderLINK = null;
	static int test = 0;
					
	/**
	 * DownloadXMLThread puts this prefix in front of every list request path, both menu paths and
	 * search paths.
	 */
	public String URL_PREFIX ="http://store.example/mag/";
	/**
	 * Relative search path; onSearch appends the URL-encoded query and then the limit parameters.
	 */
	public String SEARCH_URL = "get_issue.php?platform=Android&q=" ;
	
	/**
	 * Holds the registration thread that was started last; replacing it does not stop the earlier
	 * one.
	 */
	public Thread mRegAPICallThread;
	
	/**
	 * Id of the selected menu button (1-based), or -1 after a search, so that a tap on any menu
	 * entry loads again.
	 */
	public int mSelectedId;
	  
	ScrollView m_svMenu;	
	
	WebPopup mWebPopup;
	
	DetailPopup mDetailPopup;
	
	/**
	 * These go in Message.arg2. CONNECT_FAIL and DOWNLOAD_XML are both 0, but they are read from
	 * different fields (arg2 and arg1), so the values do not clash.
	 */
	public final int CONNECT_SUCCESS = 1;
	public final int CONNECT_FAIL = 0;
	/**
	 * Message.arg1 codes that tell the handler whether a list reply or a thumbnail has arrived.
	 */
	public final int DOWNLOAD_XML = 0;
	public final int DOWNLOAD_PDF = 1;
	public final int DOWNLOAD_THUMBNAIL = 2;
	
	/**
	 * Shown by getServerInfo and dismissed by the handler when a DOWNLOAD_XML message arrives.
	 */
	public ProgressDialog mProgress;
	/**
	 * When a DOWNLOAD_XML message arrives, the handler reads mResponse from whichever thread this
	 * field holds at that moment. DownloadThumbImg clears the field after parsing.
	 */
	public Thread mDownloadThread;
	/**
	 * Reference screen of 320x480 units. onCreate divides the real pixel sizes by these; for
	 * example, 720x1280 px gives scale factors of 2.25 and about 2.67.
	 */
	public final static int BASE_WIDTH = 320;
	public final static int BASE_HEIGHT = 480;
	
	public static float m_scalValX,m_scalValY;
	
	/**
	 * Menu width in base units: 160 on phones; 55 or 70 on tablets, depending on the orientation
	 * at creation. onConfigurationChanged sets 70 for tablets in either orientation.
	 */
	private int MENU_WIDTH;
	
	private LinearLayout liStoreMenu;
	
	/**
	 * The title of the menu entry with button id k is stored at index k-1.
	 */
	private String strMenuNames[];
    
    private TextView tvCollectionName;
	
	/**
	 * Kept in step with the visibility of detailPopupContainer. Every handler that hides the
	 * container also clears this flag.
	 */
	public static boolean m_bVisibleDetailPopup = false;
	public static RelativeLayout detailPopupContainer;
	
	private Context mStoreContext = null;
		
	/**
	 * Counts up while init builds the menu, so the buttons get ids 1..n. It is then reset to 1 and
	 * used as the first id when the menu buttons are recolored.
	 */
	private int menuBtnId;
		
	private LinearLayout m_llytContentBg;
	private RelativeLayout m_rlytThumbContainer;
	private Button m_btnGoLibrary;
	private Button m_btnMenu;
	private Button m_btnSearch;	
	private EditText m_etSearch;	
	/**
	 * Path of the list on show: a menu API path or the search path. loadMore appends new limits to
	 * it.
	 */
	private String m_strSelectedMenuUrl;	
	
	/**
	 * Extra "Load More..." tile. It is created only when the server reports more results than it
	 * returned, and it is not part of m_arRlytThumbs.
	 */
	CustomRelayteLayout m_crlyt_LoadMore;
	
	/**
	 * Pixel size of the display, refreshed in onConfigurationChanged; it is used for the scale
	 * factors and the tile geometry.
	 */
	public static int screenwidth=0;
	public static int screenheight=0;
	/**
	 * Cover bitmaps of the current list, indexed like the tiles. DownloadThumbImg replaces the
	 * array for each list, so thumbnail messages from an older list can be told apart by
	 * reference.
	 */
	private Bitmap []mThumbBitmap;
  	/**
  	 * Fields of the issue last tapped, copied from the parallel arrays in mClickThumb. A field
  	 * keeps its earlier value when that issue's entry is null.
  	 */
  	public static Bitmap mSelectedThumbBitmap = null;
	public static String strSelectedFileUrl = null;
	public static String strSelectedThumbnailPath = null;
	public static String strSelectedSeries_nm=null;
	public static String strSelectedRelease_dt=null;
	public static String strSelectedPublisher=null;
	public static String strSelectedDescription=null;
	public static String strSelectedDownload_cnt=null;
	public static String strSelectedPage_cnt=null;
	public static String strSelectedTitle=null;
	public static String strSelectedPrice=null;
	public static String strSelectedIssue_id=null;
	public static String strSelectedFileSize=null;
	
	/**
	 * Static map from "issueId_filename" to download state. It is created once and survives new
	 * instances of this activity; initDownloadState adds the paused entries it restores.
	 */
	public static Hashtable<String, DownLoadInfo> tblDownloadInfo;
	
	public ViewPager pager;
	public MyPagerAdapter adapter;
	public int FIRST_PAGE = 0;
	
    /**
     * Parallel arrays that settingBookInfo fills, where index i is the i-th issue of the last
     * parsed reply. They are all sized to resultCount.
     */
    private String []mStrFileUrl = null;
  	private String []mArrThumbBmpPath = null;
	private String []mStrDescription = null;
	private String []mStrSeries_nm=null;
	private String []mStrRelease_dt=null;
	private String []mStrPublisher=null;
	private String []mStrDownload_cnt=null;
	private String []mStrPage_cnt=null;
	private String []mStrTitle=null;
	private String []mStrPrice=null;
	private String []mStrIssue_id=null;
	private String []mStrFileSize=null;

	/**
	 * Maps a menu button id (1-based) to the API path read from the raw menu resource.
	 */
	private  Hashtable<Integer, String> menuTable;  

	
	/**
	 * True when the computed screen diagonal is 7 inches or more.
	 */
	public static boolean g_bIsTablet;
	public static boolean g_bPdfThumbView;
	/**
	 * Detail view inflated on tablets only; onResume passes it to a new DetailPopup.
	 */
	private View mDetailPopupView;
	
	public static Display m_dis=null;
	
	/**
	 * Issue tiles in list order. The index of a tile equals the view id that addThumbs gives it,
	 * and mClickThumb uses that id to index the arrays.
	 */
	private ArrayList<CustomRelayteLayout> m_arRlytThumbs=new ArrayList<CustomRelayteLayout>();
	/**
	 * Tiles per row: tile i goes to column i % 3 and row i / 3.
	 */
	private int m_nCols=3;
	
	/**
	 * Total result count from the reply's totalresultCount, and the count actually returned from
	 * resultCount. Load More is offered while the total is larger.
	 */
	private int m_nTotalResCount=0;
	private int m_nReceivedResCount=0;
	/**
	 * The start offset is reset to 0 every time. The end offset is a count that grows by 12 on
	 * each load more, so every request fetches the whole list again from the first item.
	 */
	private int m_iCurrentStartPos=0;
	private int m_iCurrentEndPos=0;
	
	/**
	 * Number of tiles requested per page on tablets and on phones.
	 */
	private final int ONTAP_VIEWS = 12;
	private final int ONPHONE_VIEWS = 12;
	
	/**
	 * Base width of one tile. resizeThumbs uses it to get the scale factor when the menu is not
	 * always shown.
	 */
	private final int DEF_WID_THUMB = 80;

	/**
	 * Orientation recorded in onCreate. It selects the tablet menu width and the title box width,
	 * and onDestroy compares against it.
	 */
	static int prevOrien;
	
	// Shows the messages broadcast with the DISPLAY_MESSAGE action.
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The wake lock is held only while the dialog is built and shown.
			String newMessage = intent.getStringExtra("message");
			WakeLocker.acquire(StoreActivity.this.getApplicationContext());
			showNotification(newMessage);
			WakeLocker.release();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
      
		super.onCreate(savedInstanceState);

		// The orientation at creation is stored statically before any layout choice, because the
		// tablet menu width below depends on it.
		Configuration configOrientation = getResources().getConfiguration();
		prevOrien = configOrientation.orientation;
		Log.d("Current Orientation Start",Integer.toString(prevOrien));
		
		g_bIsTablet = isTablet();	
		
		screenwidth = getResources().getDisplayMetrics().widthPixels;
		screenheight = getResources().getDisplayMetrics().heightPixels;
		
	
		// Both branches request portrait. They differ in menu width and layout resource, and
		// tablets take their menu width from the orientation recorded above.
		if(!g_bIsTablet){			
			
			MENU_WIDTH = 160;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.store_ui_phone);
		
			
		}else{			
			
			if(prevOrien == Configuration.ORIENTATION_LANDSCAPE)
				MENU_WIDTH = 55;
			else
				MENU_WIDTH = 70;
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.store_ui);
		}	
		
		// Without an active network the slider feed is not loaded, so the pager is not set up
		// here.
		if(checkconnection())
			new DownloadXML().execute();
		
		// Screen size class and density are only logged.
		int nScreenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
	
		int nDensity = getResources().getDisplayMetrics().densityDpi;
		Log.d("Density",Integer.toString(nDensity));
		
		Log.d("Screen Size",Integer.toString(nScreenSize));
		
			
		if(g_bIsTablet){

			// The tablet detail view is inflated into the detailpopup container; onResume later
			// wraps it in a DetailPopup.
			mDetailPopupView = View.inflate(this, R.layout.detailview_tablet, (ViewGroup)findViewById(R.id.detailpopup));	
			
			}

		// Created only once, so entries from earlier instances of the activity stay.
		if(tblDownloadInfo == null)
			tblDownloadInfo = new Hashtable<String,DownLoadInfo>();		

		mStoreContext = this;		
		mWebPopup=null;
		m_bVisibleDetailPopup = false;
		menuBtnId = 0; 
		mThumbBitmap=null;
		mSelectedThumbBitmap=null;
		mStrFileUrl=null;
		mArrThumbBmpPath=null;
		mStrDescription=null;
		menuTable=null;
		mDownloadThread = null;
		mRegAPICallThread = null;
		
		// Scale factors relative to the 320x480 base; for example, 1080x1920 px gives 3.375 and
		// 4.0.
		m_scalValX = screenwidth/(float)BASE_WIDTH;
		m_scalValY = screenheight/(float)BASE_HEIGHT;		
		
		Log.d("Scale X : ",String.valueOf(m_scalValX));
		Log.d("Scale Y : ",String.valueOf(m_scalValY));
		
		detailPopupContainer = (RelativeLayout)findViewById(R.id.detailpopup);
		
		// Keep clicks on the popup container from reaching the views behind it.
		if(isTablet()){
			detailPopupContainer.setOnClickListener(mClickPopupContainer);
		}
		
		liStoreMenu=(LinearLayout)findViewById(R.id.liStoreMenu);
		
		tvCollectionName = (TextView)findViewById(R.id.CollectName);
		
		m_btnGoLibrary = (Button)findViewById(R.id.btn_library);
		m_btnGoLibrary.setOnClickListener(mClickListener);
		
		m_btnMenu = (Button)findViewById(R.id.btn_menu);
		m_btnMenu.setOnClickListener(mClickListener);	
				
		Button w_tbtnWebview = (Button)findViewById(R.id.btn_webview);
		w_tbtnWebview.setOnClickListener(mClickListener);
		
		m_llytContentBg = (LinearLayout)findViewById(R.id.sa_llyt_contentbg);
		
		m_rlytThumbContainer = (RelativeLayout)findViewById(R.id.CollectionView);
		
		m_btnSearch = (Button)findViewById(R.id.sa_btn_search);
		m_etSearch = (EditText)findViewById(R.id.sa_et_search);
		
		// When the tablet detail popup is open, the first tap only closes it; an empty search
		// field does nothing.
		m_btnSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
	
				// Close the detail popup if it is open.
				if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
					detailPopupContainer.setVisibility(View.INVISIBLE);
					m_bVisibleDetailPopup = false;							
				}
				else
				if(!m_etSearch.getText().toString().contentEquals("")){
					onSearch();
				}				
			}			
		});
		
		g_bPdfThumbView = true;
		
		// setlayout needs m_btnMenu and the thumb container found above. It runs before init, so
		// the menu size and m_bShowMenuAlways are set before init adds buttons and requests the
		// first list.
		setlayout();
		init();
		
		// find the download files from the cexmag folder.
		initDownloadState();
		// Sends the device token to the registration endpoint on a background thread; the result
		// is only logged.
		callRegApi("http://store.example/v2/dv_action.php?action=REG&app_id=com.galvadex.cexmag&v=1&id="+MagazineApp.g_strDeviceToken);
		
		// Focus goes to the content background instead of the search field when the screen opens.
		m_llytContentBg.setFocusable(true);
		m_llytContentBg.setFocusableInTouchMode(true);
		m_llytContentBg.requestFocus();
		
		// Only senders that hold the app's own signature permission reach the receiver.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.galvadex.cexmag.DISPLAY_MESSAGE"), com.galvadex.cexmag.Manifest.permission.C2D_MESSAGE, null);
	
		g_StoreActivityExist = true;
		
		
	}
	/**
	 * Returns true whenever the system reports an active network, whether or not it is connected
	 * yet.
	 */
	private boolean checkconnection() {  
	      ConnectivityManager cm =  
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	      NetworkInfo networkInfo = cm.getActiveNetworkInfo();  

	      if (networkInfo != null) {  
	          return true;  
	      } else {  
	          return false;  
	      }  
  }
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		Configuration configOrientation = getResources().getConfiguration();
		Log.d("Current Orientation",Integer.toString(prevOrien));
		Log.d("Next Orientation",Integer.toString(configOrientation.orientation));
		// The receiver goes with every destroy. prevOrien is static and set in onCreate; finish() is
		// called only when the current orientation equals it.
		unregisterReceiver(mHandleMessageReceiver);
		g_StoreActivityExist = false;
		if(configOrientation.orientation == prevOrien){
			finish();
			Log.d("finish","finish");
		}
	}

	/**
	 * Phone pager: the static scales become 1.5 and 0.7 (difference 0.8), and a -300 px page
	 * margin makes neighbouring pages overlap the current one. Hiding nConnect removes the
	 * no-connection image once the feed has been handled.
	 */
	private void slidescreen_phone() {
		ImageView nConnection = (ImageView)findViewById(R.id.nConnect);
		nConnection.setVisibility(View.INVISIBLE);
		BIG_SCALE = 1.5f;
		SMALL_SCALE = 0.7f;
		DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
			pager = (ViewPager)findViewById(R.id.myviewpager);
			adapter = new MyPagerAdapter(this,	getSupportFragmentManager());
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(adapter);
			pager.setCurrentItem(FIRST_PAGE);
			pager.setOffscreenPageLimit(4);
			pager.setPageMargin(-300);
	}
	
	/**
	 * Tablet pager: the scales become 3 and 1.5 (difference 1.5), and the margin is -300 px in
	 * portrait or -600 px in landscape, which notifyDataSetChanged applies again after rotation.
	 */
	private void slidescreen_tab() {
		ImageView nConnection = (ImageView)findViewById(R.id.nConnect);
		nConnection.setVisibility(View.INVISIBLE);
		Configuration config = getResources().getConfiguration();
		BIG_SCALE = 3f;
		SMALL_SCALE = 1.5f;
		DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
		Log.d("slidescreentab()", "here!!");
			pager = (ViewPager)findViewById(R.id.myviewpager);
			adapter = new MyPagerAdapter(this,	getSupportFragmentManager());
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(adapter);
			pager.setCurrentItem(FIRST_PAGE);
			pager.setOffscreenPageLimit(4);
			if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
			{	pager.setPageMargin(-300);
			}
			else
			{	pager.setPageMargin(-600);
			}
		}
	
	// pager flip scales
	public static float BIG_SCALE;
	public static float SMALL_SCALE;
	public static float DIFF_SCALE;

	
		@Override
		protected void onStart() {
		  super.onStart();

		  // Show a pending push notification that arrived while the activity was away.
		  if (MagazineApp.g_bRunDueNotification) {		  
		      showDueNotification();
		  }
		}

		/**
		 * The flag is cleared after the dialog is shown, so a pending notification is shown only
		 * once.
		 */
		protected void showDueNotification() {
			
			showNotification(MagazineApp.g_strNotificationMessage);
			MagazineApp.g_bRunDueNotification = false;
		}

		@SuppressLint("HandlerLeak")
		Handler mFinishDownloadHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// DownloadXMLThread posts arg1 DOWNLOAD_XML. Its arg2 is CONNECT_SUCCESS or
				// CONNECT_FAIL, and only CONNECT_SUCCESS leads to parsing.
				if(msg.arg1 == DOWNLOAD_XML){
					
					try{
						// Reset first, so a failed request leaves an empty response instead of the
						// previous one.
						strResultResponse = "";
						if(mProgress != null && mProgress.isShowing())
							mProgress.dismiss();					
						mProgress = null;												
						
						if(msg.arg2 == CONNECT_SUCCESS){
							strResultResponse = ((DownloadXMLThread)mDownloadThread).mResponse;
							settingBookInfo(strResultResponse);
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}					
				}else if(msg.arg1 == DOWNLOAD_THUMBNAIL){
					try{		
						// A thumbnail message carries the index in arg2, or -1 when the thread
						// failed, and in obj the arrays of its list: one of an earlier list is
						// dropped. A success with no bitmap still arrives here, and setThumbImage
						// ignores the null.
						if(msg.arg2!=-1 && msg.obj == mThumbBitmap){
							setThumbImage(msg.arg2,mThumbBitmap[msg.arg2]);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}	
				}
			}			
		};
    
        /**
         * Shows a dialog that cannot be cancelled, with a single OK button that closes it.
         */
        public void showNotification(String message){
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        	// set title
        	alertDialogBuilder.setTitle("Notification");
        	// set dialog message
        	alertDialogBuilder
        		.setMessage(message)
        		.setCancelable(false)
        		.setNegativeButton("OK",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				// if this button is clicked, close
        				dialog.cancel();
        			}
        		});
        		// create alert dialog
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		// show it
        		alertDialog.show();
        }
	// Registers the device token with the server.
	public void callRegApi(String strURL){
		
		// Only the reference is replaced; an earlier registration thread that is still running
		// finishes on its own.
		if(mRegAPICallThread != null)
			mRegAPICallThread = null;
		mRegAPICallThread = new CallRegProcessAPI(strURL);
		mRegAPICallThread.start();
	}
	
	/**
	 * Sends one GET with a 10-second connect timeout; success or failure is only logged.
	 */
	class CallRegProcessAPI extends Thread{
		public String mRegURL;		
		public CallRegProcessAPI(String strURL){
			mRegURL = strURL;
		}
		
		public void run(){
			
			try{
				URL url = new URL(mRegURL);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if(con != null){		
					con.setConnectTimeout(10000);
					con.setUseCaches(false);						
					// getResponseCode sends the request and waits for the status line.
					if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
						 Log.d("RegApiCALL","Success");
					}else{
						Log.d("RegApiCALL","Fail");
					}
					con.disconnect();					
				}
			}catch(Exception ex){
				ex.printStackTrace();
			    Log.d("RegApiCALL","Fail");
			}			
		}
	}
	
	/**
	 * Restores unfinished downloads. For each folder under the real-magazine folder, a file that
	 * also appears in the temp sub-library folder of the same name is treated as partly
	 * downloaded. It is recorded in tblDownloadInfo as paused, with the URL, issue id and size
	 * read from the preference file.
	 */
	private void initDownloadState(){
		File sdcard = Environment.getExternalStorageDirectory();
		File dir = new File(sdcard.getAbsolutePath() +
									getString(R.string.full_downloadingpath) +
									getString(R.string.realmags));
		
		String[] w_arrCexMagSubFolders = dir.list();
		// When the folder is missing or cannot be listed, there is nothing to restore.
		if(w_arrCexMagSubFolders == null)
			return;
		for(int count = 0; count < w_arrCexMagSubFolders.length; count++){
			//The particular CexMag folder which downloaded
			File fCexMagSubFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
									getString(R.string.full_downloadingpath)+getString(R.string.realmags)+"/" +
									w_arrCexMagSubFolders[count]);
			File w_arrDownloadedFiles[] = fCexMagSubFolder.listFiles();
		
			//The particular CexMag folder which is downloading in temp library
			File fTempCexMagInfoSubFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
									getString(R.string.downloadfolder)+getString(R.string.maginfopath)+getString(R.string.tempsublibrary)+
									w_arrCexMagSubFolders[count]);
			File w_arrTempDownloadingFiles[] = fTempCexMagInfoSubFolder.listFiles();
		
			// A folder is skipped when either of its two listings is null.
			if(w_arrDownloadedFiles == null)
				continue;
			if(w_arrTempDownloadingFiles == null)
				continue;
		
			
			
			for(File fDownloadedFile : w_arrDownloadedFiles){
				for(File fTemp : w_arrTempDownloadingFiles ){
					//Checking is there same file with downloaded file in temp folder(Sub-library)
				
					if(fDownloadedFile.getName().equals(fTemp.getName())){
						/****************************************************************************/
						/*.Get downloading information from preference file.						*/
						/****************************************************************************/
						String w_strDownloadingUrl = "";
						String w_strDownloadingIssueId = "";
						int w_iDownloadingFileSize = 0;
						
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + 
								getString(R.string.downloadfolder) +
								getString(R.string.maginfosubpath) +
								getString(R.string.downloadinfopref);
						try{
							TextPref w_objDownloadPref = new TextPref(path);
							w_objDownloadPref.Ready();
							
							// Preference keys are prefixed with the folder name and "_"; for
							// example, folder "abc" gives "abc_DOWNLOADING_URL".
							String w_strUniqueId = fDownloadedFile.getParentFile().getName() + "_";
							w_strDownloadingUrl = w_objDownloadPref.ReadString(w_strUniqueId+"DOWNLOADING_URL","none");
							w_strDownloadingIssueId = w_objDownloadPref.ReadString(w_strUniqueId+"DOWNLOADING_ISSUEID","none");
							w_iDownloadingFileSize = w_objDownloadPref.ReadInt(w_strUniqueId+"DOWNLOADING_FILESIZE",0);							
							
							w_objDownloadPref.EndReady();
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						
						DownLoadInfo w_classDownloadInfo = new DownLoadInfo();
						w_classDownloadInfo.downloadingstate = false;
			        	w_classDownloadInfo.threadrun = false;
			        	w_classDownloadInfo.filename = fDownloadedFile.getName();
			        	w_classDownloadInfo.pause = true;
			        	w_classDownloadInfo.fileSize = w_iDownloadingFileSize;
			        	w_classDownloadInfo.url = w_strDownloadingUrl;
			        	w_classDownloadInfo.issueId = w_strDownloadingIssueId;
		
			        	//Calculate the downloaded percent
			        	w_classDownloadInfo.percent = 
			        			(int)((float)fDownloadedFile.length()/w_iDownloadingFileSize*100);
			        	
			        	// An entry already in the table, such as one from a download still
			        	// running, is not overwritten.
			        	if(tblDownloadInfo.containsKey(w_strDownloadingIssueId+"_"+fDownloadedFile.getName()) == false)
			        		tblDownloadInfo.put(w_strDownloadingIssueId+"_"+fDownloadedFile.getName(), w_classDownloadInfo);
					}
				}
			}
		}
	}	
	
	/**
	 * Uses the cached pixel sizes; a square screen counts as portrait.
	 */
	private Boolean isStoreScreenPortrait(){
		Boolean w_bPortrait = true;
		if(screenwidth > screenheight){
			w_bPortrait = false;
		}		
		return w_bPortrait;		
	}
	
	private void hideKeyPad(){
		InputMethodManager ime=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		//hide the keyboard
		ime.hideSoftInputFromWindow(m_etSearch.getWindowToken(), 0);   
	}
	
	/**
	 * Clears the tiles and adds none (with a size of 0 no Load More tile is added), then sizes the
	 * menu and lays out again.
	 */
	private void setlayout(){		
		clearThumbs();
		addThumbs(0);
		setMenuLayout();		
	}
	
	/**
	 * A quick pixel check against AppFinal.SEVEN_INCH comes first. Then the diagonal is computed
	 * from pixels and dpi; for example, 1200x1920 px at 216 dpi gives about 5.56 and 8.89 inches,
	 * and the square root of 30.86 plus 79.01 is about 10.5.
	 */
	private boolean isTablet(){
		boolean bTablet = false;
		if (this.getResources().getDisplayMetrics().widthPixels >= AppFinal.SEVEN_INCH ||
		    this.getResources().getDisplayMetrics().heightPixels >= AppFinal.SEVEN_INCH) {

		    DisplayMetrics dm = new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		    // compute the screen size
		    double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		    double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		    double screenInches = Math.sqrt(x+y);

		    Log.d("debug", "Screen inches : " + screenInches);
		    // A diagonal of exactly 7.0 inches counts as a tablet.
		    if (!(screenInches < 7.0))
		        bTablet = true;
		}
		
		return bTablet;
	}
	
	/**
	 * On tablets the menu stays shown and the menu button is hidden. On phones onMenu toggles the
	 * menu away from its layout visibility. resizeThumbs runs last because its scale factor
	 * depends on m_bShowMenuAlways.
	 */
	private void setMenuLayout(){
		int nWidth;
	
		m_svMenu = (ScrollView)findViewById(R.id.sv_menu);

		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)m_svMenu.getLayoutParams();
		if(!g_bIsTablet){
			nWidth = GetRealSize.getPdfThumbnailLengthX(MENU_WIDTH);
		}else{
			nWidth = GetRealSize.getRealPosX(MENU_WIDTH);
		}
		rParams.width = nWidth;
		rParams.rightMargin = GetRealSize.getRealPosX(2);
		m_svMenu.setLayoutParams(rParams);
		
		if(g_bIsTablet){
			m_bShowMenuAlways=true;
			m_btnMenu.setVisibility(View.INVISIBLE);
		}else{
			m_bShowMenuAlways=false;
			m_btnMenu.setVisibility(View.VISIBLE);
			onMenu();
		}
	
		resizeThumbs();
	}

	/**
	 * Tile i gets view id i, which later indexes the issue arrays. The Load More tile is added
	 * only for a non-empty list with more results on the server.
	 */
	private void addThumbs(int nSize){		
		for(int i=0; i<nSize; i++){
			CustomRelayteLayout crlytBg=addOneThumb();
			if(crlytBg!=null){
				crlytBg.setViewId(i);
				crlytBg.setOnClickListener(mClickThumb);
				m_arRlytThumbs.add(crlytBg);
			}
		}
		if(m_nTotalResCount>m_nReceivedResCount && nSize>0){
			addLoadMore(nSize);
		}
		resizeThumbs();
	}
	
	/**
	 * Removing every child of the container also removes the Load More tile; m_arRlytThumbs is
	 * emptied so the tile indexes start again from 0.
	 */
	private void clearThumbs(){
		
		int nSize=m_arRlytThumbs.size();
		for(int i=0; i<nSize; i++){
			CustomRelayteLayout crlytBg=m_arRlytThumbs.get(i);
			crlytBg.removeAllViews();
		}
		
		m_rlytThumbContainer.removeAllViews();
		
		m_arRlytThumbs.clear();
	}
	
	/**
	 * Builds a tile with a cover image and a one-line title. It is attached to the container and
	 * gets its children at once, because setThumbsParam casts each layout params to
	 * RelativeLayout.LayoutParams.
	 */
	private CustomRelayteLayout addOneThumb(){
		CustomRelayteLayout crlytBg=new CustomRelayteLayout(this);
		ImageView iv_Thumb=new ImageView(this);
		TextView tv_Thumb=new TextView(this);
		

		float w_fFontSizeForTablet = 9;
		float tvThumbTextSize;
		int w_nDpi = getResources().getDisplayMetrics().densityDpi;

		
		// The first matching branch wins. DENSITY_TV lies between medium and high, and its own
		// check comes before that range, so it gets 12 instead of 14.
		if(w_nDpi>0 && w_nDpi<DisplayMetrics.DENSITY_MEDIUM){
			w_fFontSizeForTablet = 21;
		}else if(w_nDpi==DisplayMetrics.DENSITY_TV){
			w_fFontSizeForTablet=12;
		}else if(w_nDpi>=DisplayMetrics.DENSITY_MEDIUM && w_nDpi<DisplayMetrics.DENSITY_HIGH){
			w_fFontSizeForTablet = 14;
		}else if(w_nDpi>=DisplayMetrics.DENSITY_HIGH && w_nDpi<DisplayMetrics.DENSITY_XHIGH){
			w_fFontSizeForTablet = 12;
		}else if(w_nDpi>=DisplayMetrics.DENSITY_XHIGH){
			w_fFontSizeForTablet = 11;
		}	
		
		m_rlytThumbContainer.addView(crlytBg);
		crlytBg.addView(iv_Thumb);
		crlytBg.addView(tv_Thumb);

	    tv_Thumb.setSingleLine(true);
	    tv_Thumb.setTypeface(Typeface.DEFAULT);	
	    Log.v("fontsize", "w_nDpi? "+String.valueOf(w_nDpi));
	    Log.v("fontsize", "is tablet? "+String.valueOf(g_bIsTablet));
	    Log.v("fontsize", "tablet fontsize is "+String.valueOf(w_fFontSizeForTablet));
	    
	    // Phones use a fixed 12 sp; only tablets use the size chosen by density.
	    if(!g_bIsTablet){
	    	tvThumbTextSize = 12;
	    }else{
	    	tvThumbTextSize = w_fFontSizeForTablet;
	    }
	    tv_Thumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, tvThumbTextSize);
	    crlytBg.setBackgroundResource(R.drawable.thumbnail);
	    iv_Thumb.setBackgroundResource(R.drawable.defaultthumbnail);
	    
	    return crlytBg;
	}
	
	/**
	 * resizeThumbs passes the column as nRow and the row as nCol, so nRow sets the left margin and
	 * nCol the top margin. Tablets in landscape use pixel sizes; the other cases use base units
	 * scaled by fRate.
	 */
	private void setThumbsParam(CustomRelayteLayout crlytBg, int nRow,int nCol, float fRate){

		RelativeLayout.LayoutParams rParams;
		RelativeLayout.LayoutParams rParams1;
		View vwChild;
		int w_nThumbnailWidth;
		int w_nThumbnailHeight;
		if(!isStoreScreenPortrait() && g_bIsTablet){
			
			rParams = (RelativeLayout.LayoutParams)crlytBg.getLayoutParams();
		
			final int m_nSpace = 0;
			  
			// Three tiles share the width left beside the menu, minus 6 px. For example, with 420
			// px of menu on a 1920 px screen: (1920 - 420 - 6) / 3 = 498 px wide and 647 px high.
			w_nThumbnailWidth = (screenwidth - GetRealSize.getRealPosX(MENU_WIDTH) + (m_nSpace)-6)/3;
			w_nThumbnailHeight = (int)(w_nThumbnailWidth*1.3f);

			rParams.width = w_nThumbnailWidth;
			rParams.height = w_nThumbnailHeight;
			rParams.leftMargin = (w_nThumbnailWidth + m_nSpace)*nRow + (m_nSpace);
			rParams.topMargin = (w_nThumbnailHeight + m_nSpace)*nCol + (m_nSpace);
			
			crlytBg.setLayoutParams(rParams);
			
			for(int i=0; i<crlytBg.getChildCount(); i++){
				vwChild=crlytBg.getChildAt(i);
				
				rParams1=(RelativeLayout.LayoutParams)vwChild.getLayoutParams();
				rParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				if(vwChild instanceof ImageView){
					
					// The cover is inset by 24 px in width, and 32 px are left at the bottom for
					// the 28 px title row.
					rParams1.width=w_nThumbnailWidth-24;
					rParams1.height=w_nThumbnailHeight-32;
					rParams1.topMargin = 0;

				}else if(vwChild instanceof TextView){
					rParams1.width=RelativeLayout.LayoutParams.MATCH_PARENT;
					rParams1.height = 28;
					rParams1.topMargin = w_nThumbnailHeight-28;
					rParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					TextView tvText=(TextView)vwChild;
					tvText.setGravity(Gravity.CENTER);
				}				
				
				vwChild.setLayoutParams(rParams1);
			}
		}

		// Tiles are 70x98 base units with a horizontal pitch of 82 and a vertical pitch of 100,
		// plus a 2-unit offset, all multiplied by fRate before conversion.
		if(!g_bIsTablet || (g_bIsTablet && isStoreScreenPortrait())){
			rParams = (RelativeLayout.LayoutParams)crlytBg.getLayoutParams();
			
			rParams.width = GetRealSize.getRealPosX((int)(70*fRate));
			rParams.height = GetRealSize.getRealPosY((int)(98*fRate));
			rParams.leftMargin = GetRealSize.getRealPosX((int)((nRow*82 + 2)*fRate));
			rParams.topMargin = GetRealSize.getRealPosY((int)((nCol*100 + 2)*fRate));
			
			crlytBg.setLayoutParams(rParams);
			
			for(int i=0; i<crlytBg.getChildCount(); i++){
				vwChild=crlytBg.getChildAt(i);
				
				rParams1=(RelativeLayout.LayoutParams)vwChild.getLayoutParams();
				rParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				if(vwChild instanceof ImageView){
					rParams1.width=GetRealSize.getRealPosX((int)(76*fRate));
					rParams1.height=GetRealSize.getRealPosY((int)(86*fRate));
					rParams1.leftMargin = GetRealSize.getRealPosX((int)(2*fRate));
					rParams1.topMargin = GetRealSize.getRealPosY((int)(2*fRate));
				}else if(vwChild instanceof TextView){
					rParams1.width=RelativeLayout.LayoutParams.MATCH_PARENT;
					rParams1.height = GetRealSize.getRealPosY((int)(10*fRate));
					rParams1.topMargin = GetRealSize.getRealPosY((int)(88*fRate));
					rParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					TextView tvText=(TextView)vwChild;
					tvText.setGravity(Gravity.CENTER);
				}				
				
				vwChild.setLayoutParams(rParams1);
			}
		}
	}
	
	
	
	/**
	 * Built like an issue tile but with its own text, image and click listener. resizeThumbs
	 * places it in column 0 of the row after the last issue tile.
	 */
	private void addLoadMore(int nSize){
		m_crlyt_LoadMore=addOneThumb();
		
		m_crlyt_LoadMore.setOnClickListener(mClickLoadMore);
		
		View vwChild;
		for(int i=0; i<m_crlyt_LoadMore.getChildCount(); i++){
			vwChild=m_crlyt_LoadMore.getChildAt(i);
			
			if(vwChild instanceof TextView){
				TextView tvText=(TextView)vwChild;
				tvText.setText("Load More...");
			}else if(vwChild instanceof ImageView){
				ImageView ivImage=(ImageView)vwChild;
				ivImage.setBackgroundResource(R.drawable.loadmore);
			}
		}
	}
	
	private void resizeThumbs(){
		int nSize=m_arRlytThumbs.size();
		CustomRelayteLayout crlytBg;
		float fRate = 1.0f;
		if(!m_bShowMenuAlways){
			// Integer division comes first; for example, a 720 px screen gives 240, which is then
			// divided by the converted 80-unit tile width.
			fRate = ((float)(screenwidth / m_nCols)/GetRealSize.getRealPosX(DEF_WID_THUMB));
		}
		
		for(int i=0; i<nSize; i++){
			int nCol=i%m_nCols;
			int nRow=i/m_nCols;
			
			crlytBg=m_arRlytThumbs.get(i);
			setThumbsParam(crlytBg, nCol, nRow, fRate);
		}
		
		int nRow=0;
		if(nSize>0){
			// The row after the last tile; for example, 13 tiles give 12 / 3 + 1 = 5, while the
			// tiles use rows 0 to 4.
			nRow=(m_arRlytThumbs.size()-1)/m_nCols+1;
		}
		
		if(m_crlyt_LoadMore!=null){
			setThumbsParam(m_crlyt_LoadMore, 0, nRow, fRate);
		}
		
		// Title box width follows the display width
		RelativeLayout rlyt_TitleBox = (RelativeLayout)findViewById(R.id.CollectionTitle);
		
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)rlyt_TitleBox.getLayoutParams();
		
		// With the menu always shown, the title box is narrowed by one tile width. In landscape,
		// most of that width is added back.
		if(m_bShowMenuAlways){
			lParams.width = screenwidth - GetRealSize.getRealPosX(DEF_WID_THUMB);
			
			if(prevOrien == Configuration.ORIENTATION_LANDSCAPE)
				lParams.width = (screenwidth - GetRealSize.getRealPosX(DEF_WID_THUMB))+GetRealSize.getRealPosX(DEF_WID_THUMB - 10);
			
		}else{
			lParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		rlyt_TitleBox.setLayoutParams(lParams);
	}
	
	/**
	 * Sets the text of the tile's title view; an index outside the tile list is ignored.
	 */
	private void setThumbTitle(int nIdx, String strThumbTitle){
		if(m_arRlytThumbs.size()<0)
			return;
		if(nIdx<0 || nIdx>=m_arRlytThumbs.size())
			return;
		
		CustomRelayteLayout crlytThumb=m_arRlytThumbs.get(nIdx);
		
		View vwText;
		TextView tvThumbTitle;
		for(int i=0; i<crlytThumb.getChildCount(); i++){
			vwText=crlytThumb.getChildAt(i);
			
			if(vwText instanceof TextView){
				tvThumbTitle=(TextView)vwText;
				tvThumbTitle.setText(strThumbTitle);
			}			
		}		
	}
	
	/**
	 * The placeholder background is cleared so the cover bitmap is not drawn over it; a null
	 * bitmap leaves the placeholder in place.
	 */
	private void setThumbImage(int nIdx, Bitmap bmpThumb){
		if(m_arRlytThumbs.size()<0)
			return;
		if(nIdx<0 || nIdx>=m_arRlytThumbs.size())
			return;
		if(bmpThumb==null)
			return;
		
		
		CustomRelayteLayout crlytThumb=m_arRlytThumbs.get(nIdx);
		View vwImageView;
		ImageView ivThumb;
		for(int i=0; i<crlytThumb.getChildCount(); i++){
			vwImageView=crlytThumb.getChildAt(i);
			
			if(vwImageView instanceof ImageView){
				ivThumb=(ImageView)vwImageView;
				ivThumb.setBackgroundResource(0);
				ivThumb.setImageBitmap(bmpThumb);
			}			
		}
	}
	
	/**
	 * Creates the storage folders, each with a single mkdir, so a parent has to be created before
	 * its child. It also empties the thumbnail cache, builds the menu from the raw resource and
	 * requests the first list.
	 */
	private  void init() {
		File sdcard = Environment.getExternalStorageDirectory();
		
		File dir = new File(sdcard.getAbsolutePath()+ getString(R.string.downloadfolder));
		if(dir.exists() == false){
			dir.mkdir();
		}
		
		File realMagFolder = new File(sdcard.getAbsolutePath() + 
								getString(R.string.full_downloadingpath) +
								getString(R.string.realmags));
		if(realMagFolder.exists() == false){
			realMagFolder.mkdir();
		}
		
		File tempLibraryDirParent = new File(sdcard.getAbsolutePath()+ 
				getString(R.string.downloadfolder) +
				getString(R.string.maginfopath));
		if(tempLibraryDirParent.exists() == false){
			tempLibraryDirParent.mkdir();
		}
		
		//Create the directory which is temporary directory for library
		File tempLibraryDir = new File(sdcard.getAbsolutePath()+ 
				getString(R.string.downloadfolder) +
				getString(R.string.maginfopath) +
				getString(R.string.templibrary));
		if(tempLibraryDir.exists() == false){
			tempLibraryDir.mkdir();
		}		
				
		File w_fMagData = new File(sdcard.getAbsolutePath()+ 
				getString(R.string.downloadfolder) +
				getString(R.string.magdatafolder));
		if(w_fMagData.exists() == false){
			w_fMagData.mkdir();
		}
		
		
		//Clear all files in the thumbnail folder
		String cachePath = Environment.getDataDirectory().getAbsolutePath() +
				getString(R.string.tempsubrootname) +
				getPackageName() +
				getString(R.string.thumbsdir);
		// Deleting the cache at start means every cover is downloaded again once per launch of
		// this screen.
		File cacheDir = new File(cachePath);
		if(cacheDir.exists() ){
			for ( File file : cacheDir.listFiles() ) {
			    file.delete();
			}
			cacheDir.delete();
		}		
				
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			Element appMenu = docBuilder.parse(
					getResources().openRawResource(R.raw.menu))
					.getDocumentElement();
	
			// The tit and api nodes are paired by position with the menuitem nodes; the number of
			// menuitem nodes decides how many buttons are made.
			NodeList menuItems = appMenu.getElementsByTagName("menuitem");
			NodeList titItems = appMenu.getElementsByTagName("tit");
			NodeList apiItems = appMenu.getElementsByTagName("api");
			
			menuTable = new Hashtable<Integer, String>(menuItems.getLength());

			strMenuNames = new String[menuItems.getLength()];
			
			for (int w_count = 0; w_count < menuItems.getLength(); w_count++) {
				
				// Ids start at 1, so a button id, its menuTable key and strMenuNames[id-1] all
				// refer to the same entry. mClickListener and setMenuBtnLayout find the buttons by
				// these ids.
				menuBtnId++;
				
				String strTit = titItems.item(w_count).getFirstChild().getNodeValue();
				String strApi = apiItems.item(w_count).getFirstChild().getNodeValue();
				
		    	strMenuNames[menuBtnId-1]=strTit;
									
				menuTable.put(menuBtnId, strApi);
				if(w_count == 0){
					addMenu(strTit,true,menuBtnId);	
				}else{
					addMenu(strTit,false,menuBtnId);
				}				
			}
			// After the loop menuBtnId would equal the button count. It is set back to 1 so the
			// recoloring loop in mClickListener starts at the first button.
			menuBtnId = 1;
			mSelectedId = 1;
		
			tvCollectionName.setText(strMenuNames[menuBtnId-1]);

		    m_strSelectedMenuUrl = menuTable.get(mSelectedId);
			m_iCurrentStartPos=0;
			m_iCurrentEndPos=0;
			
			if(!g_bIsTablet){
				m_iCurrentEndPos=ONPHONE_VIEWS;
			}else{
				m_iCurrentEndPos=ONTAP_VIEWS;
			}
	
			// For example, this gives "&limit_start=0&limit_dur=12".
			String w_strLimit = "&limit_start="+m_iCurrentStartPos+"&limit_dur="+m_iCurrentEndPos;
			
			getServerInfo(menuTable.get(mSelectedId)+w_strLimit);

		} catch (Exception e) {
			
		}
		
		// Touching the top bar hides the menu and closes the detail popup
		RelativeLayout w_topbtnpart =(RelativeLayout)findViewById(R.id.topbtnpart);
		// Touching the top bar, the title bar, the content area or the tile container hides the
		// phone menu and closes the tablet detail popup.
		w_topbtnpart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId()!=R.id.btn_library || v.getId()!=R.id.btn_menu){
					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
						m_svMenu.setVisibility(View.GONE);
					}
				}
				if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
					detailPopupContainer.setVisibility(View.INVISIBLE);
					m_bVisibleDetailPopup = false;							
				}
				
			}});
		
		// Touching the title bar hides the menu and closes the detail popup
		RelativeLayout w_CollectName= (RelativeLayout)findViewById(R.id.CollectionTitle);
		w_CollectName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId()!=R.id.sa_btn_search){
					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
						m_svMenu.setVisibility(View.GONE);
					}
				}
				if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
					detailPopupContainer.setVisibility(View.INVISIBLE);
					m_bVisibleDetailPopup = false;							
				}
				
			}});
		
		// Touching the content area hides the menu and closes the detail popup
		RelativeLayout w_contentpart= (RelativeLayout)findViewById(R.id.contentpart);
		w_contentpart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId()!=R.id.sv_menu){
					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
						m_svMenu.setVisibility(View.GONE);
					}
				}
				if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
					detailPopupContainer.setVisibility(View.INVISIBLE);
					m_bVisibleDetailPopup = false;							
				}
				
			}});
		
		m_rlytThumbContainer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId()!=R.id.sv_menu){
					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){						
						m_svMenu.setVisibility(View.GONE);
					}
				}
				if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
					detailPopupContainer.setVisibility(View.INVISIBLE);
					m_bVisibleDetailPopup = false;							
				}
				
			}});
		
		// Enter on the keyboard searches, and so does a tap on the field.
		m_etSearch.setOnKeyListener(mSearchEditListener);
		
		m_etSearch.setOnClickListener(mSearchEtClickListener);
	
	}
	
	/**
	 * Converts a size in sp to whole pixels with the current metrics; for example, 14 sp at a
	 * scaled density of 2 gives 28.
	 */
	private int getRealPx(float argDp){
		int w_iRealPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, argDp, 
				      this.getResources().getDisplayMetrics());
		return w_iRealPx;
	}
	
	/**
	 * Adds a 2-unit separator line and then a 40-unit button with the given id, its color showing
	 * whether it is selected. The density ranges do not overlap, so only one size applies;
	 * DENSITY_TV falls in the medium-to-high range and gets 17. Phones use 8 sp.
	 */
	private void addMenu(String argTit, Boolean selectedState,int id){     
		float w_fFontSizeForTablet = 14;
		int w_nDpi = getResources().getDisplayMetrics().densityDpi;
		if(w_nDpi>0 && w_nDpi<DisplayMetrics.DENSITY_MEDIUM){
			w_fFontSizeForTablet = 23;
		}
		if(w_nDpi>=DisplayMetrics.DENSITY_MEDIUM && w_nDpi<DisplayMetrics.DENSITY_HIGH){
			w_fFontSizeForTablet = 17;
		} 
		if(w_nDpi>=DisplayMetrics.DENSITY_HIGH && w_nDpi<DisplayMetrics.DENSITY_XHIGH){
			w_fFontSizeForTablet = 14;
		}
		if(w_nDpi>=DisplayMetrics.DENSITY_XHIGH){
			w_fFontSizeForTablet = 10;
		}		
		ImageView spaceImgView = new ImageView(this);
		spaceImgView.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetRealSize.getRealPosY(2)));
		spaceImgView.setBackgroundColor(0xFF444450);
		
		int color;
		if(selectedState == true){
			color = 0xFF333333;
		}else{
			color = 0xFF222233;
		}
		Button menuBtn = new Button(this);
		menuBtn.setText(argTit);
		menuBtn.setId(id);
		menuBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx( ( !g_bIsTablet ? 8 : w_fFontSizeForTablet )));
		menuBtn.setTextColor(Color.WHITE);
		menuBtn.setBackgroundColor(color);
		menuBtn.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetRealSize.getRealPosY(40)));
		menuBtn.setOnClickListener(mClickListener);

		liStoreMenu.addView(spaceImgView);
		
		liStoreMenu.addView(menuBtn);

	}
	
    private void onSearch(){
    	String strSearch=m_etSearch.getText().toString();
    	if(!strSearch.contentEquals("")){
			// -1 matches no menu id, so after a search a tap on any menu entry, including the one
			// selected before, loads again.
			mSelectedId=-1;
			hideKeyPad();
			m_etSearch.endBatchEdit();
			m_etSearch.clearFocus();
			
			// The search text is sent as a query parameter value
			String strQuery;
			try{
				// For example, "new issue" is encoded as "new+issue". Every Java platform must
				// support UTF-8, so the catch is not reached in practice.
				strQuery = URLEncoder.encode(strSearch, "UTF-8");
			}catch(UnsupportedEncodingException e){
				strQuery = strSearch;
			}
		
			m_strSelectedMenuUrl = SEARCH_URL+strQuery;
			m_iCurrentStartPos=0;
			m_iCurrentEndPos=0;
			
			if(!g_bIsTablet){
				m_iCurrentEndPos=ONPHONE_VIEWS;
			}else{
				m_iCurrentEndPos=ONTAP_VIEWS;
			}
			
		    tvCollectionName.setText(getString(R.string.searchresult));
			
			String w_strLimit = "&limit_start="+m_iCurrentStartPos+"&limit_dur="+m_iCurrentEndPos;
			getServerInfo(SEARCH_URL+strQuery+w_strLimit);
    	}
	}

    /* Click listener */
    OnClickListener mClickPopupContainer = new OnClickListener() {
		@Override
		public void onClick(View v) {			
		}
	};  
    
    /**
     * Enter or D-pad center starts a search on key down and consumes the event; every other key
     * and every key-up passes through.
     */
    OnKeyListener mSearchEditListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						onSearch();
						return true;
						
				}
			}	
			return false;
		}
    	
    };
	/**
	 * The first tap closes an open tablet popup; otherwise the current text is searched, and
	 * onSearch ignores empty text.
	 */
	OnClickListener mSearchEtClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
				detailPopupContainer.setVisibility(View.INVISIBLE);
				m_bVisibleDetailPopup = false;							
			}
			else{
				onSearch();
			}
		
		}
	};
	/**
	 * True on tablets and false on phones (set in setMenuLayout). It decides the tile scale factor
	 * and the title box width.
	 */
	private boolean m_bShowMenuAlways=true;
	
    /**
     * A click first closes an open tablet popup and does nothing else. Otherwise it is dispatched
     * on view id: the pop-up web view, the library screen, the menu toggle, or a menu entry with
     * an id from init.
     */
    OnClickListener mClickListener = new OnClickListener() {
    	Button menuButton;    	
		@Override
		public void onClick(View v) {
			if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
				detailPopupContainer.setVisibility(View.INVISIBLE);
				m_bVisibleDetailPopup = false;							
			}
			else{
				if(v.getId() == R.id.btn_webview){

					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
						m_svMenu.setVisibility(View.GONE);
					}
					m_etSearch.setText("");
					
					if(mWebPopup!=null){
						mWebPopup = null;
					}			
					
					mWebPopup = new WebPopup(mStoreContext, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
					
					if(isTablet())
						mWebPopup.showAtLocation((FrameLayout)findViewById(R.id.group), Gravity.CENTER, 0, 0);
					else
						mWebPopup.showAtLocation((RelativeLayout)findViewById(R.id.group), Gravity.CENTER, 0, 0);
					
				}else if(v.getId() == R.id.btn_library){
					if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
						m_svMenu.setVisibility(View.GONE);
					}
					m_etSearch.setText("");
					
					Intent intent = new Intent();
					intent.setClass(StoreActivity.this, LibraryActivity.class);
					StoreActivity.this.startActivity(intent);			
				}else if(v.getId() == R.id.btn_menu){
					
					onMenu();				
				}else{
				
					
					m_etSearch.setText(null);
					// Tapping the entry that is already selected does nothing.
					if(mSelectedId != v.getId()){//when you select the next one
						
						if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){
							m_svMenu.setVisibility(View.GONE);
						}
						
						// Only ids 1..n of the menu buttons pass, so other views that share this
						// listener are ignored here.
						if(v.getId()>0 && v.getId()<=menuTable.size()){
							for (int i = menuBtnId; i <= menuTable.size(); i++) {
								menuButton = (Button)findViewById(i);
								menuButton.setBackgroundColor(0xFF222233);
							}
							
							v.setBackgroundColor(0xFF333333);
							
							tvCollectionName.setText(strMenuNames[v.getId()-1]);													
							
							mSelectedId = v.getId();
				
							m_strSelectedMenuUrl = menuTable.get(v.getId());
							m_iCurrentStartPos=0;
							m_iCurrentEndPos=0;
							
							if(!g_bIsTablet){
								m_iCurrentEndPos=ONPHONE_VIEWS;
							}else{
								m_iCurrentEndPos=ONTAP_VIEWS;
							}
							String w_strLimit = "&limit_start="+m_iCurrentStartPos+"&limit_dur="+m_iCurrentEndPos;
							getServerInfo(menuTable.get(v.getId())+w_strLimit);
						}
					}	
				}
			}
		}
	};
	
    OnClickListener mClickThumb = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view id of the tile is its index in the issue arrays.
			CustomRelayteLayout crlytThumbBg=(CustomRelayteLayout)v;
			int index = crlytThumbBg.getViewId();
			
			// Taps before a list has been parsed, or on a tile beyond the bitmap array, are
			// ignored.
			if(mThumbBitmap == null || mStrFileUrl == null || index >= mThumbBitmap.length)
				return;
			
			if(mThumbBitmap[index]!=null)
				mSelectedThumbBitmap = mThumbBitmap[index];
			if(mArrThumbBmpPath[index]!=null)
				strSelectedThumbnailPath=mArrThumbBmpPath[index];
			if(mStrFileUrl[index]!=null)
				strSelectedFileUrl = mStrFileUrl[index];
			if(mStrDescription[index]!=null)
				strSelectedDescription = mStrDescription[index];
			if(mStrSeries_nm[index]!=null)
				strSelectedSeries_nm = mStrSeries_nm[index];
			if(mStrRelease_dt[index]!=null)
					strSelectedRelease_dt = mStrRelease_dt[index];
			if(mStrPublisher[index]!=null)
					strSelectedPublisher = mStrPublisher[index];
			if(mStrDownload_cnt[index]!=null)
					strSelectedDownload_cnt = mStrDownload_cnt[index];	
			if(mStrPage_cnt[index]!=null)
					strSelectedPage_cnt = mStrPage_cnt[index];	
			if(mStrTitle[index]!=null)
					strSelectedTitle = mStrTitle[index];
				
			if(mStrPrice[index]!=null)
					strSelectedPrice = mStrPrice[index];
			if(mStrIssue_id[index]!=null)
					strSelectedIssue_id = mStrIssue_id[index];
			if(mStrFileSize[index]!=null)
					strSelectedFileSize = mStrFileSize[index];
			
			if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
				// A tap while the detail popup is shown closes it.
				detailPopupContainer.setVisibility(View.INVISIBLE);
				m_bVisibleDetailPopup = false;							
			}
			else{
				m_etSearch.setText("");
				
				if(m_svMenu!=null && !g_bIsTablet && m_svMenu.getVisibility()==View.VISIBLE){//when detail page was pop out while smartphone screen state, the menu window hidden
					m_svMenu.setVisibility(View.GONE);
				}
					
			
				// Tablets fill the popup with mDetailPopup.setting(); mDetailPopup is created in
				// onResume. Phones open the detail as a separate activity.
				if(g_bIsTablet){

					m_bVisibleDetailPopup = true;

					mDetailPopup.setting();
					detailPopupContainer.setVisibility(View.VISIBLE);
					
				}else{
					//Open the detail view.
					Intent w_myIntent = new Intent();
					w_myIntent.setClass(StoreActivity.this, DetailViewActivity.class);
					StoreActivity.this.startActivity(w_myIntent);
				}				
			}
		}	
    };
    
    OnClickListener mClickLoadMore=new OnClickListener(){
		@Override
		public void onClick(View v) {			
			if(detailPopupContainer!=null && g_bIsTablet && detailPopupContainer.getVisibility()==View.VISIBLE){
				detailPopupContainer.setVisibility(View.INVISIBLE);
				m_bVisibleDetailPopup = false;							
			}
			else{
				loadMore();
			}
		}	    	
    };
    
    /**
     * Toggles between VISIBLE and GONE, so the menu stops taking up layout space when hidden.
     */
    private void onMenu(){
    	if(m_svMenu.getVisibility()!=View.VISIBLE){
    		m_svMenu.setVisibility(View.VISIBLE);
    	}else{
    		m_svMenu.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Grows the requested count by one page and clamps it to the total; for example, with a total
     * of 30 it goes 12, 24, 30. The start stays 0, so settingBookInfo rebuilds every tile from the
     * full reply.
     */
    private void loadMore(){
    	if(m_nTotalResCount>m_nReceivedResCount){
    		
    		if(!g_bIsTablet){
				m_iCurrentStartPos=0;
				m_iCurrentEndPos += ONPHONE_VIEWS;
			}else{
				m_iCurrentStartPos=0;
				m_iCurrentEndPos += ONTAP_VIEWS;
			}
    		if(m_iCurrentEndPos>=m_nTotalResCount){
    			m_iCurrentEndPos=m_nTotalResCount;
    		}
    		
    		if(m_iCurrentEndPos<0){
    			m_iCurrentEndPos=0;
    		}
        	
    		String w_strLimit = "&limit_start="+m_iCurrentStartPos+"&limit_dur="+m_iCurrentEndPos;
        	getServerInfo(m_strSelectedMenuUrl+w_strLimit);          
    	}
    }
    
    /**
     * Body of the last list reply; it is set to "" each time a DOWNLOAD_XML message arrives.
     */
    public static String strResultResponse;
    
    /**
     * Replaces any progress dialog still on screen and starts a new list thread. An earlier thread
     * is not stopped; its message still arrives, and the handler reads the reply from the thread
     * held in mDownloadThread.
     */
    private void getServerInfo(String url){
    	if(mProgress != null){
			if(mProgress.isShowing()){
    			mProgress.dismiss();
			}
    	    mProgress = null;
		}
		
    	mProgress = ProgressDialog.show(StoreActivity.this, getString(R.string.xmldownloading), getString(R.string.wait));
		if(mDownloadThread != null)
			mDownloadThread = null;
			
    	mDownloadThread = new DownloadXMLThread(url);
		mDownloadThread.start();    	
    }
    
	// Loads the slider feed and sets up the pager.
	private class DownloadXML extends AsyncTask<Void, Void, Document>{
		Document doc = null;
		
		@Override
		protected Document doInBackground(Void... params){
			SliderXMLParser parser = new SliderXMLParser();
			String xml = parser.getXmlFromUrl();
			if(xml != null)
				doc = parser.getDomElement(xml);
			// Set before returning, so a feed that fails to load leaves zero pages.
			PAGES = 0;
			return doc;
		}
		
		@Override
		protected void onPostExecute(Document result){
			super.onPostExecute(result);
			if(result != null){
				NodeList nl = result.getElementsByTagName(KEY_ITEM);
				PAGES = nl.getLength();
				for(int i=0; i<PAGES; i++){
					// Static, so they are allocated again when a feed of another size arrives.
					if(sliderURL == null || sliderURL.length != PAGES)
						sliderURL = new String[PAGES];
					if(sliderLINK == null || sliderLINK.length != PAGES)
						sliderLINK = new String[PAGES];
					
					// item links follow the first "link" node of the feed
					NodeList linkNodes = doc.getElementsByTagName(KEY_LINK);
					Node linkNode = linkNodes.item(i+1);
					sliderLINK[i] = linkNode.getTextContent();
					
					NodeList urlNodes = doc.getElementsByTagName(KEY_URL);
					Node urlNode = urlNodes.item(i);
					sliderURL[i] = urlNode.getTextContent();
				}
			}
			if(g_bIsTablet)
				slidescreen_tab();
			else
				slidescreen_phone();
		}
	}
    
	/**
	 * Fetches the prefixed list URL with a 10-second connect timeout. It reads the whole body into
	 * memory in 1 KB chunks, decodes it as UTF-8 and posts the outcome to the handler.
	 */
	class DownloadXMLThread extends Thread{
		public String mURL;
		public String mResponse;
		
		public DownloadXMLThread(String url){
			mURL = URL_PREFIX + url;
			mResponse = "";
		}
		
		public void run(){
			// Stays -1 only if openConnection returns null. The handler treats anything but
			// CONNECT_SUCCESS as failure.
			int result=-1;//FAIL
			
			try{
				URL url = new URL(mURL);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if(con != null){		
					con.setConnectTimeout(10000);
					con.setUseCaches(false);						
					// A status other than 200 counts as a failure, and mResponse stays empty.
					if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
			
						InputStream in = con.getInputStream();
						ByteArrayOutputStream response = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
							
						while(true){
							int c = in.read(buffer, 0, 1024);
							if(c==-1)
								break;
							response.write(buffer, 0, c);
						}
						in.close();
						
						mResponse = response.toString("UTF-8");
						result=CONNECT_SUCCESS;						
						
					}else{
						result=CONNECT_FAIL;
					}
					con.disconnect();					
				}
			}catch(Exception ex){
				ex.printStackTrace();
				result=CONNECT_FAIL;				
			}
			
			// Posting the result moves the parsing and tile changes onto the main thread.
			Message msg = new Message();
			msg.arg1 = DOWNLOAD_XML;
			msg.arg2 = result;
			mFinishDownloadHandler.sendMessage(msg);			
		}
	}
    
    /**
     * Parses a list reply. Nothing changes unless status is "OK" (in any case). The i-th node of
     * each tag list belongs to the i-th issue, and resultCount sets how many are read, so a
     * missing node or text ends the loop through the catch below.
     */
    private void settingBookInfo(String xml){            
    	try{                    
    		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
            DocumentBuilder    builder     = factory.newDocumentBuilder();
            InputStream       isStream = new ByteArrayInputStream(xml.getBytes("utf-8"));      
            Document                doc             = builder.parse(isStream);
            Element                 root     =    doc.getDocumentElement();                
            NodeList                 status   =    root.getElementsByTagName("status");          
            Node                     sch_l    =    status.item(0);
            String strStatus = sch_l.getFirstChild().getNodeValue();
            
            if(strStatus.equalsIgnoreCase("OK")){
            	NodeList                totalresultCount = root.getElementsByTagName("totalresultCount");          
                Node                    totalCnt    =    totalresultCount.item(0);
                
                m_nTotalResCount=Integer.parseInt(totalCnt.getFirstChild().getNodeValue());
                
                NodeList                resultCount      =    root.getElementsByTagName("resultCount");          
                Node                    resCntItem    =    resultCount.item(0);
                
                m_nReceivedResCount = Integer.parseInt(resCntItem.getFirstChild().getNodeValue());
                
                
                NodeList 				thumbnail = root.getElementsByTagName("thumbnail");
                NodeList 				title = root.getElementsByTagName("title");
                NodeList 	     	 	filename = root.getElementsByTagName("filename");
                
                NodeList 				description = root.getElementsByTagName("description");
                NodeList 				series_nm = root.getElementsByTagName("series_nm");
                NodeList 				release_dt = root.getElementsByTagName("release_dt");
                NodeList 				publisher = root.getElementsByTagName("publisher");
                
                NodeList 				download_cnt = root.getElementsByTagName("download_cnt");
                NodeList 				page_cnt = root.getElementsByTagName("page_cnt");
                NodeList 				price = root.getElementsByTagName("price");
               
                NodeList				fileSize = root.getElementsByTagName("size");
                
                NodeList 				issue_id = root.getElementsByTagName("issue_id");
                
                
                //Remove all thumbnails
                clearThumbs();
                // With zero results the tiles are cleared and nothing else changes, so the arrays
                // still hold the previous list.
                int nSize=m_nReceivedResCount;
                if(nSize != 0){
                	
                	String[] w_urlThumb = new String[nSize];
                	
                	mStrFileUrl = new String[nSize];
                	mStrDescription = new String[nSize];
                	mStrTitle = new String[nSize];
                	
                	mStrSeries_nm = new String[nSize];
                	mStrRelease_dt = new String[nSize];
                	mStrPublisher = new String[nSize];
                	mStrDownload_cnt = new String[nSize];
                	mStrPage_cnt = new String[nSize];
                	mStrPrice = new String[nSize];
                	
                	mStrIssue_id = new String[nSize];
                	mStrFileSize = new String[nSize];
                	
                    // The tiles are added before the loop so that setThumbTitle finds tile nIdx.
                    addThumbs(nSize);
                    
                    for(int nIdx=0; nIdx<nSize; nIdx++){
                    	w_urlThumb[nIdx]=thumbnail.item(nIdx).getFirstChild().getNodeValue();
                    	
                    	mStrFileUrl[nIdx] = filename.item(nIdx).getFirstChild().getNodeValue();
                    	mStrDescription[nIdx] =  description.item(nIdx).getFirstChild().getNodeValue();
                    	mStrTitle[nIdx] =  title.item(nIdx).getFirstChild().getNodeValue();
                    	
                    	mStrSeries_nm[nIdx] =  series_nm.item(nIdx).getFirstChild().getNodeValue();
                    	mStrRelease_dt[nIdx] =  release_dt.item(nIdx).getFirstChild().getNodeValue();
                    	mStrPublisher[nIdx] =  publisher.item(nIdx).getFirstChild().getNodeValue();
                    	mStrDownload_cnt[nIdx] =  download_cnt.item(nIdx).getFirstChild().getNodeValue();
                    	mStrPage_cnt[nIdx] =  page_cnt.item(nIdx).getFirstChild().getNodeValue();
                    	mStrPrice[nIdx] =  price.item(nIdx).getFirstChild().getNodeValue();
                    	
                    	mStrIssue_id[nIdx] = issue_id.item(nIdx).getFirstChild().getNodeValue();
                    	
                    	mStrFileSize[nIdx] = fileSize.item(nIdx).getFirstChild().getNodeValue();
                    	
                    	setThumbTitle(nIdx,mStrTitle[nIdx]);
                    }
                    
                    // The covers are fetched only after every title has been set, in a separate
                    // thread per issue.
                    DownloadThumbImg(w_urlThumb);
                    
                }
            }
            
        }catch(Exception e){                   
        	e.printStackTrace();                    
        }
    }
    
    private void DownloadThumbImg(String imgUrl[]){
	
        // The list thread has been handled by now, so its reference is dropped.
        if(mDownloadThread != null)
        	mDownloadThread = null;
        
        if(mThumbBitmap != null)
        	mThumbBitmap = null;
         
	    if(mArrThumbBmpPath !=null)
	    	mArrThumbBmpPath = null;
	    
		// Fresh arrays are made for each list. Each thread writes only its own index of the arrays
		// of its list, and it posts its message only after that write.
		mThumbBitmap = new Bitmap[imgUrl.length];
		mArrThumbBmpPath = new String[imgUrl.length];
		
		for(int i=0 ; i< imgUrl.length ; i++){
			new DownloadThumbnailThread(imgUrl[i],i).start();					    	
		}
    }     
    
    // Downloads one thumbnail; one thread runs per thumbnail.
	class DownloadThumbnailThread extends Thread{
		String mUrl;
		int mThIdx;
		// the arrays of the list this thread was started for
		Bitmap[] mBitmaps = mThumbBitmap;
		String[] mPaths = mArrThumbBmpPath;
		
		public DownloadThumbnailThread(String url,int idx){
			mUrl = url;
			mThIdx = idx;
		}
		/**
		 * A cover is looked up first in a cache folder under the data directory, by the last path
		 * segment of its URL; for example, "a/b/cover.jpg" becomes "cover.jpg". Otherwise it is
		 * downloaded into that file and decoded from it.
		 */
		public void run(){
			try{
				//Try to get thumbnail image through cache
				String cachePath = Environment.getDataDirectory().getAbsolutePath() +
									getString(R.string.tempsubrootname) +
									getPackageName() +
									getString(R.string.thumbsdir);
				File cacheDir = new File(cachePath);
				if(!cacheDir.exists())
					cacheDir.mkdir();
				
				String filename = mUrl.substring(mUrl.lastIndexOf("/")+1);
				File file = new File(cacheDir, filename);
				
				// A cached file counts only when it is not empty. If decoding fails, the entries
				// stay null, but success is still posted.
				if(file.exists() && file.length()>0){//get bitmap from cache
					FileInputStream fis = new FileInputStream(file);					
					Bitmap bmpThumb = BitmapFactory.decodeStream(fis);
					if(bmpThumb != null){
						mBitmaps[mThIdx] = bmpThumb;
						mPaths[mThIdx]=file.getAbsolutePath();
					}					
						
					fis.close();
					
				}else{//get bitmap from server
					URL url = new URL(mUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// A null connection is posted as a failure straight away.
					if(con == null){
						sendHandler(CONNECT_FAIL);
						return;
					}
					con.setConnectTimeout(10000);
					con.setUseCaches(false);						
					if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
					
						InputStream is = con.getInputStream();
						// Stays -1 when writing the cache file fails, and 1 once the whole body
						// has been written.
						int result = -1;
						
						//Cache
						try {
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
			
							while(true){
								int c = is.read(buffer, 0, 1024);
								if(c==-1)
										break;
								fos.write(buffer, 0, c);
							}
							is.close();
							fos.close();
							result=1;
		            	}catch(Exception ex){
		            		ex.printStackTrace();		                	
		            	}
						
						// When caching failed, the bitmap is decoded from whatever is left of the
						// network stream and no cache path is recorded.
						if(result==-1){
							mBitmaps[mThIdx] = BitmapFactory.decodeStream(is);
							is.close();				           
				           
						}else if(result==1){
							FileInputStream fis = new FileInputStream(file);
							mBitmaps[mThIdx] = BitmapFactory.decodeStream(fis);
							mPaths[mThIdx]=file.getAbsolutePath();
							fis.close();
							
						}
					}
					con.disconnect();						
				}			
			}catch(Exception e){
				e.printStackTrace();
				sendHandler(CONNECT_FAIL);
				return;
			}
			sendHandler(CONNECT_SUCCESS);
		}
		
		/**
		 * Posts this thread's own bitmap array as obj so the handler can ignore messages from an
		 * earlier list. arg2 holds the index, or -1 on failure.
		 */
		public void sendHandler(int result){
			Message msg = new Message();
						
			msg.arg1 = DOWNLOAD_THUMBNAIL;//Download thumbnail
			msg.obj = mBitmaps;
			
			if(result == CONNECT_FAIL)
				msg.arg2 = -1;
			else
				msg.arg2 = mThIdx;
			
			mFinishDownloadHandler.sendMessage(msg);
		}
	}
	
    /**
     * Sets the 40-unit height on each menu button, ids 1..n, again after the screen size changes.
     */
    private void setMenuBtnLayout(){
		Button w_btnMenu;
		for(int nIdx = 1; nIdx <= menuTable.size(); nIdx++){
			w_btnMenu = (Button)findViewById(nIdx);
			w_btnMenu.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetRealSize.getRealPosY(40)));
		}
	}
    
    
    
	@Override
	protected void onResume() {	
		super.onResume();
		if(g_bIsTablet){
			if(mDetailPopup!=null){
				mDetailPopup=null;
			}
			
			mDetailPopup = new DetailPopup(this, mDetailPopupView);
			
			detailPopupContainer.setVisibility(View.INVISIBLE);
			m_bVisibleDetailPopup = false;
		}
	}
	
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);		
	
	screenwidth = getResources().getDisplayMetrics().widthPixels;
	screenheight = getResources().getDisplayMetrics().heightPixels;

	
	m_scalValX = screenwidth/(float)BASE_WIDTH;
	m_scalValY = screenheight/(float)BASE_HEIGHT;
	
	if(!g_bIsTablet)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	if(!g_bIsTablet)
		MENU_WIDTH = 160;
	else
		MENU_WIDTH = 70;

	if(g_bIsTablet){
		
		setMenuLayout();
		setMenuBtnLayout();		
		
		this.notifyDataSetChanged();
		
		slidescreen_tab();
		
		Log.d("****Direction","Change");
	}
}

/**
 * Not the adapter method of the same name: on tablets it returns the pager to the first page,
 * calls startUpdate on its adapter and sets the page margin for the current orientation.
 */
private void notifyDataSetChanged(){
	if(g_bIsTablet)
	{
		pager.setCurrentItem(FIRST_PAGE);
		pager.getAdapter().startUpdate(pager);
		
		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
			pager.setPageMargin(-300);
		else
			pager.setPageMargin(-600);
	}
}

}
