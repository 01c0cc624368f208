/*
 * Shows the store's detail screen for the issue selected in StoreActivity, reading every value
 * from that activity's static fields. onCreate and onConfigurationChanged pick a portrait or
 * landscape layout. setLayout or setLayoutLandScape then bind and size the views, and setFuncBtn
 * labels the action button from getFileState. getFileState derives a state from files on external
 * storage, a download-info preference file and the library controller. Pressing the button hands
 * the state, URL and issue id to LibraryActivity, and for an issue not yet in the library it first
 * writes a placeholder file, metadata and a thumbnail. While a download runs, a polling thread
 * shows its percentage until it finishes or onDestroy clears isrunning.
 */
package com.galvadex.cexmag.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.library.GetRealSize;
import com.galvadex.cexmag.library.LibraryActivity;
import com.galvadex.cexmag.settings.TextPref;

import java.io.File;
import java.io.FileOutputStream;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.IBitmapRef;
import org.ebookdroid.common.cache.CacheManager;
import org.ebookdroid.common.cache.ThumbnailFile;

/**
 * Holds no download logic of its own: progress and pause flags come from a LibraryActivity
 * controller, and the selection comes from StoreActivity statics that must be filled before this
 * screen starts.
 */
public class DetailViewActivity extends Activity {
	private Button	mBtnBack;
	/**
	 * Built once in onCreate as four newline-separated lines (release, downloads, pages, file
	 * size), then shown by both layout methods.
	 */
	private String mStrBookInfo = "";
	private Button btnFunc;
	private TextView tvProgress;	
	private TextView tvBookHeaderTitle;

	/**
	 * The five state codes returned by getFileState; a result of 0 means no rule matched and is
	 * none of these.
	 */
	private final int DownloadComplete = 1;   // Complete Download State
	private final int Downloading = 2;        // Downloading State
	private final int DownloadPause = 3;      // Pause State
	private final int NoInLibrary = 4;		  // No in Library State
	private final int ReDownload = 5;		  // no downloading state, but downloaded elements are still present.
	
	/**
	 * Guards against starting a second poller; onCreate resets it to null, and setFuncBtn starts a
	 * thread only while it is still null.
	 */
	private Thread mDisplayPercentThread = null;
	
	/**
	 * Written on the main thread and read by the DisplayPercent loop on its own thread; volatile
	 * makes the false set in onDestroy visible to that loop.
	 */
	private volatile boolean isrunning = false;
	
	/* Progress Code */
	@SuppressLint("HandlerLeak")
	Handler mUpdateState = new Handler() {
		// Created as a field, so it is bound to the main thread's looper and may touch views;
		// message 0 is the only code handled and is sent when polling sees 100 percent.
		public void handleMessage(Message msg) {
			// Progress 100 % status will be displayed as "Read Now".
			if(msg.what == 0) 
			{
				btnFunc.setText("Read Now");
				tvProgress.setText("");
			}	
		}
	};

	// Function Button Click Event Listener 
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			// getFileState is evaluated twice here, both times before any placeholder is written,
			// so the extra and the branch test see the same state.
			if(v.getId() == R.id.FuncBtn) {
				Intent intent = new Intent();
				intent.setClass(DetailViewActivity.this, LibraryActivity.class);
				// The receiving activity gets the state as seen before this click; for a new issue
				// that is NoInLibrary even though the placeholder is created just below.
				intent.putExtra("bookstate", getFileState());
				intent.putExtra("strDownloadUrl", StoreActivity.strSelectedFileUrl);
				intent.putExtra("issue_id", StoreActivity.strSelectedIssue_id);
				
				if(getFileState() == NoInLibrary) {
					// Temp MagInfo of Selected DetailView File
					String tempLibraryParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ getString(R.string.downloadfolder)
							+ getString(R.string.maginfopath) 
							+ getString(R.string.tempsublibrary)
							+ StoreActivity.strSelectedIssue_id;
					// mkdir makes only the final folder, so the download and info folders above it
					// must already exist for this to succeed.
					File w_fTempParent = new File(tempLibraryParentPath);
					if(!w_fTempParent.exists()) {
						w_fTempParent.mkdir();
					}
					
					// The placeholder is named after the last URL segment, the same name
					// getFileState looks up in the temp folder.
					String tempLibraryPath = tempLibraryParentPath + "/"
							+ getFileName(StoreActivity.strSelectedFileUrl);
					File tempLibraryFile = new File(tempLibraryPath);
					
					
					// Any I/O or preference failure is printed and swallowed, so the library
					// activity is still started below.
					try {
						// If there is no temporary file.
						if(!tempLibraryFile.exists()) 
						{
							// A single zero byte is enough: getFileState only checks that this
							// file exists, and once it does the not-in-library branch is skipped
							// on later calls.
							FileOutputStream fos = 
									new FileOutputStream(tempLibraryFile);
							fos.write(0);
							fos.close();
							
							Log.d("download","in Path = " + tempLibraryPath);
							
							// set Temp MagInfo 
							setTempMagInfo(StoreActivity.strSelectedIssue_id, 
									tempLibraryFile.getName());
							// to Create Thumbnail image
							createThumbnail(tempLibraryPath, 
									StoreActivity.mSelectedThumbBitmap, 
									StoreActivity.strSelectedThumbnailPath);								
						}							
					}catch(Exception e) {
						e.printStackTrace();
					}												
				}
				// Both paths leave this screen; the library activity becomes the next screen and
				// this one is finished.
				startActivity(intent);
				finish();
			}
			// The back button shares this listener and simply closes the screen.
			if(v.getId() == R.id.da_btn_back) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; only tablets may use the landscape layout.
		if(!isDetailViewTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		// The orientation test uses the screen size cached in StoreActivity, not the current
		// configuration; a square screen counts as portrait.
		if(!isScreenPortrait() && isDetailViewTablet()) {
			setContentView(R.layout.detailview_ui_landscape);
		}
		else {
			setContentView(R.layout.detailview_ui);
		}
		
		mDisplayPercentThread = null;
		
		// Must be built before setLayout or setLayoutLandScape, which put this text into the info
		// view.
		mStrBookInfo="Released: " + 
				StoreActivity.strSelectedRelease_dt
				+ "\nDownloads: " + 
				StoreActivity.strSelectedDownload_cnt
				+ "\nPages: " + 
				StoreActivity.strSelectedPage_cnt
				+ "\nFileSize: " +
				StoreActivity.strSelectedFileSize;
				
				if (!isScreenPortrait() && isDetailViewTablet()) {
					setLayoutLandScape();
				}
				else
				{
					setLayout();
				}
		// Set before setFuncBtn so a poller started for the Downloading state passes its first
		// loop check.
		isrunning = true;
		setFuncBtn();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the shared screen size and scale factors in StoreActivity; each scale is the
		// new pixel size divided by the base width or height.
		StoreActivity.screenwidth = getResources().getDisplayMetrics().widthPixels;
		StoreActivity.screenheight = getResources().getDisplayMetrics().heightPixels;		
		
		// Phones re-request portrait and keep their current views; only tablets reload a layout
		// below.
		if(!isDetailViewTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		StoreActivity.m_scalValX = StoreActivity.screenwidth / (float)StoreActivity.BASE_WIDTH;
		StoreActivity.m_scalValY = StoreActivity.screenheight / (float)StoreActivity.BASE_HEIGHT;
		
		// An undefined orientation is treated like landscape.
		if ((newConfig.orientation == Configuration.ORIENTATION_UNDEFINED || 
			newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && 
			isDetailViewTablet()) {
			// setContentView replaces every view, so the matching layout method must run
			// afterwards to look up views again and reattach click listeners.
			setContentView(R.layout.detailview_ui_landscape);
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && 
			isDetailViewTablet()) {
			setContentView(R.layout.detailview_ui);
		}
		
		if ((newConfig.orientation == Configuration.ORIENTATION_UNDEFINED ||
			newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && 
			isDetailViewTablet()) {
			setLayoutLandScape();
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && 
			isDetailViewTablet()) {		
			setLayout();	
		}
			
		// Runs last because it writes to btnFunc and tvProgress, which the layout methods have
		// just rebound to the new views; mDisplayPercentThread is not reset, so a running poller
		// is not restarted.
		if(isDetailViewTablet())	
			setFuncBtn();
		
	}
	
	/**
	 * Returns false only when the cached width is strictly larger than the height.
	 */
	private Boolean isScreenPortrait() {
		Boolean w_bPortrait = true;
		if(StoreActivity.screenwidth > StoreActivity.screenheight)
			w_bPortrait = false;
		
		return w_bPortrait;
	}
	
	/**
	 * Landscape tablet layout: looks up each view, fills it from StoreActivity, and overrides
	 * sizes and margins with values passed through GetRealSize.
	 */
	private void setLayoutLandScape() {
		int w_nTvLeftMargin = 60;
		
		tvProgress = (TextView)findViewById(R.id.progresvalue);
		btnFunc = (Button)findViewById(R.id.FuncBtn);
		btnFunc.setOnClickListener(mOnClickListener);
		
		tvBookHeaderTitle = (TextView)findViewById(R.id.da_tv_booktitle);
		tvBookHeaderTitle.setText(StoreActivity.strSelectedTitle);
		
		mBtnBack = (Button)findViewById(R.id.da_btn_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		
		RelativeLayout.LayoutParams paramRlBookView = 
				(RelativeLayout.LayoutParams)findViewById(R.id.rlBookView).getLayoutParams();

		// The book panel and description panel are stacked by top margin, with the description
		// starting below the book panel.
		paramRlBookView.width = GetRealSize.getRealPosX(300);
		paramRlBookView.height = GetRealSize.getRealPosY(182);
		paramRlBookView.topMargin = GetRealSize.getRealPosY(20);
		findViewById(R.id.rlBookView).setLayoutParams(paramRlBookView);

		RelativeLayout.LayoutParams paramRlBookDescription = 
				(RelativeLayout.LayoutParams)findViewById(R.id.rlBookDescription).getLayoutParams();
		paramRlBookDescription.width = GetRealSize.getRealPosX(300);
		
		paramRlBookDescription.height = GetRealSize.getRealPosY(140);
		paramRlBookDescription.topMargin = GetRealSize.getRealPosY(250);
		findViewById(R.id.rlBookDescription).setLayoutParams(paramRlBookDescription);

		RelativeLayout.LayoutParams paramIvBookThumb = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookThumbnail).getLayoutParams();
		paramIvBookThumb.width = GetRealSize.getRealPosX(115);
		paramIvBookThumb.height = GetRealSize.getRealPosY(176);
		paramIvBookThumb.leftMargin = GetRealSize.getRealPosY(3);
		paramIvBookThumb.topMargin = GetRealSize.getRealPosY(3);
		
		ImageView ivBookThumb = (ImageView)findViewById(R.id.BookThumbnail);
		ivBookThumb.setLayoutParams(paramIvBookThumb);
		ivBookThumb.setImageBitmap(StoreActivity.mSelectedThumbBitmap);
		
		RelativeLayout.LayoutParams paramTvProgress = 
				(RelativeLayout.LayoutParams)findViewById(R.id.progresvalue).getLayoutParams();
		paramTvProgress.leftMargin = GetRealSize.getRealPosX(110);
		paramTvProgress.bottomMargin = GetRealSize.getRealPosY(12);
		tvProgress.setLayoutParams(paramTvProgress);
		
		RelativeLayout.LayoutParams paramFuncBtn = 
				(RelativeLayout.LayoutParams)findViewById(R.id.FuncBtn).getLayoutParams();
		paramFuncBtn.width = GetRealSize.getRealPosX(45);
		paramFuncBtn.height = GetRealSize.getRealPosY(30);
		paramFuncBtn.leftMargin = GetRealSize.getRealPosX(w_nTvLeftMargin);
		paramFuncBtn.bottomMargin = GetRealSize.getRealPosY(7);
		// setTextSize(float) is interpreted in scaled pixels, so this size goes through both
		// GetRealSize and the display's font scaling.
		btnFunc.setTextSize(GetRealSize.getRealPosX(2));	
		btnFunc.setLayoutParams(paramFuncBtn);
		
		RelativeLayout.LayoutParams paramTvBookSerNm = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookSernm).getLayoutParams();
		paramTvBookSerNm.leftMargin = GetRealSize.getRealPosX(w_nTvLeftMargin);
		paramTvBookSerNm.topMargin = GetRealSize.getRealPosY(5);
		
		TextView tvBookSerNm = (TextView)findViewById(R.id.BookSernm);
		tvBookSerNm.setText(StoreActivity.strSelectedSeries_nm);
		tvBookSerNm.setLayoutParams(paramTvBookSerNm);
		
		RelativeLayout.LayoutParams paramTvBookTitle = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookTitle).getLayoutParams();
		paramTvBookTitle.leftMargin = GetRealSize.getRealPosX(w_nTvLeftMargin);
		paramTvBookTitle.topMargin = GetRealSize.getRealPosY(19);
		
		TextView tvBookTitle = (TextView)findViewById(R.id.BookTitle);
		tvBookTitle.setText(StoreActivity.strSelectedTitle);
		tvBookTitle.setLayoutParams(paramTvBookTitle);
				
		RelativeLayout.LayoutParams paramTvBookInfo = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookInfo).getLayoutParams();
		paramTvBookInfo.leftMargin = GetRealSize.getRealPosX(w_nTvLeftMargin);
		paramTvBookInfo.topMargin = GetRealSize.getRealPosY(45);
		
		TextView tvBookInfo = (TextView)findViewById(R.id.BookInfo);
		tvBookInfo.setText(mStrBookInfo);
		tvBookInfo.setTypeface(Typeface.SERIF);
		// getRealPx turns 8 sp into whole pixels, and COMPLEX_UNIT_PX applies them unchanged.
		tvBookInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(8));
		tvBookInfo.setLayoutParams(paramTvBookInfo);
		
		
		RelativeLayout.LayoutParams paramTvDescription = 
				(RelativeLayout.LayoutParams)findViewById(R.id.tvDescription).getLayoutParams();
		paramTvDescription.leftMargin = GetRealSize.getRealPosX(5);
		paramTvDescription.topMargin = GetRealSize.getRealPosX(2);
		TextView tvBookDescription = (TextView)findViewById(R.id.tvDescription);
		tvBookDescription.setLayoutParams(paramTvDescription);
		
		
		
		RelativeLayout.LayoutParams paramTvDescriptionContent = 
				(RelativeLayout.LayoutParams)findViewById(R.id.tvDescriptionContent).getLayoutParams();
		paramTvDescriptionContent.leftMargin = GetRealSize.getRealPosX(5);
		paramTvDescriptionContent.topMargin = GetRealSize.getRealPosX(2);
		
		TextView tvBookDescriptionContent = (TextView)findViewById(R.id.tvDescriptionContent);
		tvBookDescriptionContent.setText(StoreActivity.strSelectedDescription);
		tvBookDescriptionContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(8));
		
		tvBookDescriptionContent.setLayoutParams(paramTvDescriptionContent);
	}	
	
	/**
	 * Tablet detection is decided elsewhere and only read here from StoreActivity.
	 */
	private boolean isDetailViewTablet() {
		return StoreActivity.g_bIsTablet;
	}
	
	/**
	 * Portrait layout: binds the same views as the landscape version but puts the text column to
	 * the right of the thumbnail and leaves text sizes as the layout defines them.
	 */
	private void setLayout() {
		mBtnBack = (Button)findViewById(R.id.da_btn_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		
		tvProgress = (TextView)findViewById(R.id.progresvalue);
		btnFunc = (Button)findViewById(R.id.FuncBtn);
		btnFunc.setOnClickListener(mOnClickListener);
		
		tvBookHeaderTitle = (TextView)findViewById(R.id.da_tv_booktitle);
		tvBookHeaderTitle.setText(StoreActivity.strSelectedTitle);
		
		RelativeLayout.LayoutParams paramFuncBtn = 
				(RelativeLayout.LayoutParams)findViewById(R.id.FuncBtn).getLayoutParams();
		paramFuncBtn.width = GetRealSize.getRealPosX(90);
		paramFuncBtn.height = GetRealSize.getRealPosY(30);
		// The function button, series name, title and info text share this same left offset, which
		// lines them up in one column.
		paramFuncBtn.leftMargin = GetRealSize.getRealPosX(85) + GetRealSize.getRealPosX(50);
		paramFuncBtn.bottomMargin = GetRealSize.getRealPosY(4);
		btnFunc.setLayoutParams(paramFuncBtn);
		
		RelativeLayout.LayoutParams paramIvBookThumb = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookThumbnail).getLayoutParams();
		paramIvBookThumb.width = GetRealSize.getRealPosX(80);
		paramIvBookThumb.height = GetRealSize.getRealPosY(126);
		paramIvBookThumb.leftMargin = GetRealSize.getRealPosX(2) + GetRealSize.getRealPosX(20);
		paramIvBookThumb.topMargin = GetRealSize.getRealPosY(2);
		
		ImageView ivBookThumb = (ImageView)findViewById(R.id.BookThumbnail);
		ivBookThumb.setImageBitmap(StoreActivity.mSelectedThumbBitmap);
		ivBookThumb.setLayoutParams(paramIvBookThumb);
		
		RelativeLayout.LayoutParams paramTvBookSerNm = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookSernm).getLayoutParams();
		paramTvBookSerNm.leftMargin = GetRealSize.getRealPosX(85) + GetRealSize.getRealPosX(50);
		paramTvBookSerNm.topMargin = GetRealSize.getRealPosY(5);
		
		TextView tvBookSerNm = (TextView)findViewById(R.id.BookSernm);
		tvBookSerNm.setText(StoreActivity.strSelectedSeries_nm);
		tvBookSerNm.setLayoutParams(paramTvBookSerNm);
		
		RelativeLayout.LayoutParams paramTvBookTitle = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookTitle).getLayoutParams();
		paramTvBookTitle.leftMargin = GetRealSize.getRealPosX(85) + GetRealSize.getRealPosX(50);
		paramTvBookTitle.topMargin = GetRealSize.getRealPosY(19);
		
		TextView tvBookTitle = (TextView)findViewById(R.id.BookTitle);
		tvBookTitle.setText(StoreActivity.strSelectedTitle);
		tvBookTitle.setLayoutParams(paramTvBookTitle);
				
		RelativeLayout.LayoutParams paramTvBookInfo = 
				(RelativeLayout.LayoutParams)findViewById(R.id.BookInfo).getLayoutParams();
		paramTvBookInfo.leftMargin = GetRealSize.getRealPosX(85) + GetRealSize.getRealPosX(50);
		paramTvBookInfo.topMargin = GetRealSize.getRealPosY(45);
		
		
		TextView tvBookInfo = (TextView)findViewById(R.id.BookInfo);
		tvBookInfo.setText(mStrBookInfo);
		tvBookInfo.setLayoutParams(paramTvBookInfo);
		
		RelativeLayout.LayoutParams paramTvDescription = 
				(RelativeLayout.LayoutParams)findViewById(R.id.tvDescription).getLayoutParams();
		paramTvDescription.leftMargin = GetRealSize.getRealPosX(5);
		paramTvDescription.topMargin = GetRealSize.getRealPosX(2);
		TextView tvBookDescription = (TextView)findViewById(R.id.tvDescription);
		tvBookDescription.setLayoutParams(paramTvDescription);
		
		RelativeLayout.LayoutParams paramTvDescriptionContent = 
				(RelativeLayout.LayoutParams)findViewById(R.id.tvDescriptionContent).getLayoutParams();
		paramTvDescriptionContent.leftMargin = GetRealSize.getRealPosX(5);
		paramTvDescriptionContent.topMargin = GetRealSize.getRealPosX(2);
		
		TextView tvBookDescriptionContent = (TextView)findViewById(R.id.tvDescriptionContent);
		tvBookDescriptionContent.setText(StoreActivity.strSelectedDescription);
		tvBookDescriptionContent.setLayoutParams(paramTvDescriptionContent);
		
		RelativeLayout.LayoutParams paramRlBookView = 
				(RelativeLayout.LayoutParams)findViewById(R.id.rlBookView).getLayoutParams();
		paramRlBookView.width = GetRealSize.getRealPosX(300);
		paramRlBookView.height = GetRealSize.getRealPosY(130) + GetRealSize.getRealPosY(20);
		paramRlBookView.topMargin = GetRealSize.getRealPosY(10);
		findViewById(R.id.rlBookView).setLayoutParams(paramRlBookView);
		
		RelativeLayout.LayoutParams paramRlBookDescription = 
				(RelativeLayout.LayoutParams)findViewById(R.id.rlBookDescription).getLayoutParams();
		paramRlBookDescription.width = GetRealSize.getRealPosX(300);
		paramRlBookDescription.height = GetRealSize.getRealPosY(90);
		paramRlBookDescription.topMargin = GetRealSize.getRealPosY(200) + GetRealSize.getRealPosY(0);
		findViewById(R.id.rlBookDescription).setLayoutParams(paramRlBookDescription);
		
		RelativeLayout.LayoutParams paramTvProgress = 
				(RelativeLayout.LayoutParams)findViewById(R.id.progresvalue).getLayoutParams();
		paramTvProgress.leftMargin = GetRealSize.getRealPosX(180) + GetRealSize.getRealPosX(50);
		paramTvProgress.bottomMargin = GetRealSize.getRealPosY(12);
		
		tvProgress.setLayoutParams(paramTvProgress);
	}	
	
	/**
	 * Converts a scaled-pixel value with the current display metrics and truncates the result; for
	 * example, 8 sp at a scaled density of 1.5 gives 12.0, then 12.
	 */
	private int getRealPx(float value) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				value,getResources().getDisplayMetrics());
		
		return (int)px;
	}
	
	/**
	 * Each test calls getFileState again, re-reading the disk and the preference file; for a
	 * result of 0 no branch matches and the button and progress text keep their current values.
	 */
	private void setFuncBtn() {
		// No in Library Status
		if(getFileState() == NoInLibrary) {
			// A price that parses to zero shows the localized free label; any other price is shown
			// as its raw text, and a non-numeric price makes parseFloat throw.
			if(Float.parseFloat(StoreActivity.strSelectedPrice)==0)
				btnFunc.setText(getString(R.string.freevalue));
			else
			btnFunc.setText(StoreActivity.strSelectedPrice);
			tvProgress.setText("");
		}
		
		// Complete Download Status
		if(getFileState() == DownloadComplete) {
			btnFunc.setText("Read Now");
			tvProgress.setText("");
		}
		
		if(getFileState() == DownloadPause) {
			btnFunc.setText("Download");
			tvProgress.setText("Paused");
		}
		
		// ReDownload shows the same text as a paused download, so the user can resume it.
		if(getFileState() == ReDownload) {
			btnFunc.setText("Download");
			tvProgress.setText("Paused");
		}
		
		if(getFileState() == Downloading) {
			btnFunc.setText("Downloading");
						
			// The poller's Handler is created in its constructor, which runs here on the main
			// thread, so its posted updates run on the main thread too.
			if(mDisplayPercentThread == null) {
				mDisplayPercentThread = new DisplayPercent(StoreActivity.strSelectedIssue_id,
						getFileName(StoreActivity.strSelectedFileUrl));
				mDisplayPercentThread.start();
			}
		}
	}
	/**
	 * Polls the controller every 50 ms and writes the percentage into tvProgress.
	 */
	class DisplayPercent extends Thread {
		Handler mHandler = new Handler();		
		public String m_strFileName;
		public String m_strIssueId;
		public LibraryActivity m_actLibrary;
		public DisplayPercent(String issueId, String fileName) {
			m_strFileName = fileName;
			m_strIssueId = issueId;
			// m_actLibrary is always null at this point, so every poller gets its own new
			// LibraryActivity whose controller it queries.
			if(m_actLibrary == null)
				m_actLibrary = new LibraryActivity();
		}
		
		public void run() {
			// The loop stops at 100 percent, when the controller no longer reports the file as
			// downloading, or when the activity is destroyed.
			while(m_actLibrary.getController().getDownloadPercentValue(m_strIssueId, m_strFileName) < 100
					&& m_actLibrary.getController().getDownLoadingState(m_strIssueId, m_strFileName)
					&& isrunning == true) {
				
				mHandler.post(new Runnable() {
					public void run() {
						// The percentage is read again when the post runs, so the text may be
						// newer than the value checked in the loop.
						tvProgress.setText(
								String.valueOf(m_actLibrary.getController()
										.getDownloadPercentValue(m_strIssueId, m_strFileName))
								+ "%"
								);
					}
				});
				try {
					// An interrupt ends polling at once; the completion check below still runs.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			
			// set State 
			if(m_actLibrary.getController().getDownloadPercentValue(m_strIssueId, m_strFileName) >= 100) {
				// Only completion flips the button to Read Now; a pause or exit leaves the last
				// percentage shown.
				mUpdateState.sendEmptyMessage(0);
			}
		}
	}
	
	// to Save downloaded Thumbnail images.
		private void createThumbnail(String filePath, Bitmap thumbnail, String thumbnailpath) {
			// The cache entry is keyed by the placeholder's path; an existing thumbnail or a null
			// bitmap means nothing is written.
			ThumbnailFile thumbnailFile = CacheManager.getThumbnailFile(filePath);
			if (!thumbnailFile.exists() && thumbnail != null) {
				// The bitmap is registered with BitmapManager, written into the cache file with
				// its path, and the reference is released only after setImage has used it.
				IBitmapRef ref = BitmapManager.addBitmap("Thumbnail", thumbnail);
				thumbnailFile.setImage(ref != null ? ref.getBitmap() : null, thumbnailpath);
				BitmapManager.release(ref);
			}
		}
	
	/**
	 * Takes the text after the last slash, e.g. ".../issue7/mag.pdf" gives "mag.pdf"; a null URL
	 * gives an empty name.
	 */
	private String getFileName(String url) {
		String w_fileName = "";
		if(url != null) {
			String [] splitStrTemp = url.split("/");
			w_fileName = splitStrTemp[splitStrTemp.length-1];
		}
		return w_fileName;
	}
	
	
	/**
	 * Rules are applied in order and each match overwrites state, so a later rule wins; for
	 * example, with the downloaded file, the temp file and a table entry present, downloading true
	 * and not paused, the result is Downloading.
	 */
	private int getFileState() {	
		int state = 0;
		String filename = getFileName(StoreActivity.strSelectedFileUrl);
		
		// The real download location: the issue id folder under the magazine folder, holding the
		// file named after the URL.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ this.getString(R.string.full_downloadingpath)
				+ this.getString(R.string.realmags)
				+ "/"
				+ StoreActivity.strSelectedIssue_id
				+ "/"
				+ filename;
		File downLoadedFile = new File(path);
		
		// Temp Path of Selected File for DetailView .
		String tempLibraryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ getString(R.string.downloadfolder)
				+ getString(R.string.maginfopath)
				+ getString(R.string.tempsublibrary)
				+ StoreActivity.strSelectedIssue_id
				+ "/" + filename;
		File tempLibraryFile = new File(tempLibraryPath);
		
				
		// A fresh LibraryActivity instance is created only to reach its controller for the pause
		// and downloading flags.
		LibraryActivity w_activityLibrary = new LibraryActivity();
		
		// if File is not in current Library.
		if (downLoadedFile.exists() == false && tempLibraryFile.exists() == false) {
			
			// For a PDF, having neither the file nor a placeholder means not in the library, and
			// any cached thumbnail for that path is deleted so it is not shown again.
			if(isPdfFile(filename)) {
				state = NoInLibrary;
				// remove Thumbnail File
				ThumbnailFile thumbnailFile = CacheManager.getThumbnailFile(path);
				if (thumbnailFile.exists()) 
				{					
					thumbnailFile.delete();
				}	
			}
			else {
				String preWorkPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
								+ this.getString(R.string.full_downloadingpath)
								+ this.getString(R.string.realmags)
								+ "/"
								+ StoreActivity.strSelectedIssue_id
								+ "/"
								+ getRealFileName(filename);
				// Non-PDF downloads, such as zips, count as complete once the extracted PDF, named
				// by getRealFileName, is present in the issue folder.
				File preWorkFile = new File(preWorkPath);
				if(!preWorkFile.exists()) {
					state = NoInLibrary;
					
					ThumbnailFile fThumbnail = CacheManager.getThumbnailFile(preWorkPath);
					if(fThumbnail.exists())
						fThumbnail.delete();						
				}						
				else
					state = DownloadComplete;
			}					
		}	
		
		// These three flags are computed for every state, including files that are not on disk;
		// all three use the URL file name.
		boolean w_bDownloadPauseState = w_activityLibrary.getController()
				.getDownLoadPauseState(
						StoreActivity.strSelectedIssue_id,
						downLoadedFile.getName()
				);
		
		boolean w_bIsInTable = isExistValueForKey(
				StoreActivity.strSelectedIssue_id,
				downLoadedFile.getName()
				);
		
		boolean w_bDownLoadState = w_activityLibrary.getController()
				.getDownLoadingState(
						StoreActivity.strSelectedIssue_id,
						downLoadedFile.getName()
				);
		
		// Downloaded.
		if(downLoadedFile.exists() == true && 
				tempLibraryFile.exists() == false &&
				w_bIsInTable == false) 
		{
			// A file on disk with no placeholder and no download-table entry is treated as fully
			// downloaded.
			state = DownloadComplete;
		}			
			
		// Pause state.
		if(downLoadedFile.exists() == true && 
				tempLibraryFile.exists() == true &&
				w_bDownloadPauseState == true && 
				w_bIsInTable == true &&
				w_bDownLoadState == true) 
		{
			// Paused requires the file, the placeholder, a table entry, and the controller
			// reporting it as both downloading and paused.
			state = DownloadPause;
		}
							
		// Downloading && Temp file is exist.
		if(downLoadedFile.exists() == true && 
				tempLibraryFile.exists() == true &&
				w_bDownloadPauseState == false && 
				w_bIsInTable == true &&
				w_bDownLoadState == true) 
		{
			// Differs from the pause rule only in the pause flag, so at most one of the two can
			// match.
			state = Downloading;
		}
		
		if(downLoadedFile.exists() == true && 
				tempLibraryFile.exists() == true &&
				 w_bIsInTable == true &&
	    		 w_bDownLoadState == false) 
		{
			// Ignores the pause flag: the file, placeholder and table entry are present, but the
			// controller reports no active download.
			state = ReDownload;
		}
		
		// This runs last, so any .xml file in the issue folder forces DownloadComplete over every
		// rule above.
		String folderofissuepath_str = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ this.getString(R.string.full_downloadingpath)
				+ this.getString(R.string.realmags)
				+ "/"
				+ StoreActivity.strSelectedIssue_id;
		
		// Create a File to represent the issue directory.
		File folderofissuepath = new File(folderofissuepath_str);
		
		// Make some decisions based upon whether or not there 
		// are Files in the Selected Issue Directory.
		if (folderofissuepath.isDirectory()) {
			// Create list of Files in the Selected Issue Directory.
			File[] files = folderofissuepath.listFiles();
			// loop through and check for .xml Files in Selected Issue Directory.			
			for (File file : files) {
				// if an .xml File exists - the issue counts as downloaded.
				if (file.getName().endsWith(".xml")) {
					state = DownloadComplete;
					break;
				}
			}
		}			
		
		return state;
	}
	
	/**
	 * Looks for the key made of the issue id, an underscore and DOWNLOADING_URL in the
	 * download-info preference file; the filename argument does not affect the result.
	 */
	public boolean isExistValueForKey(String issue_id, String filename) {
		boolean w_bExist=false;		
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() 
		+ this.getString(R.string.downloadfolder)
		+ this.getString(R.string.maginfosubpath)
		+ this.getString(R.string.downloadinfopref);
		
		// A failure before the lookup leaves the result false, and the exception is only printed.
		try {
			TextPref w_objDownloadPref = new TextPref(path);
			w_objDownloadPref.Ready();
			String w_strUniqueId = issue_id + "_";
			
			int w_nIdx = w_objDownloadPref.FindIdx(w_strUniqueId + "DOWNLOADING_URL");
			// FindIdx returns -1 for a missing key; any other index counts as present.
			if(w_nIdx != -1) {
				w_bExist = true;
			}
			else 
				w_bExist = false;
			w_objDownloadPref.EndReady();
		}catch(Exception e) {
			e.printStackTrace();
		}		
		
		return w_bExist;
	}
	
	/**
	 * Compares the last four characters to ".pdf" ignoring case, e.g. "mag.PDF" gives true; names
	 * shorter than four characters, such as "pdf", give false.
	 */
	private Boolean isPdfFile(String fileName)
	{
		Boolean w_bPdf;
		int w_nStrLen = fileName.length(), w_nExtStartOffset = w_nStrLen - 4;
		String w_strExt;
		
		if(w_nExtStartOffset < 0)
			w_bPdf = false;
		else
		{
			w_strExt = fileName.substring(w_nExtStartOffset,w_nStrLen);
			if(w_strExt.equalsIgnoreCase(".pdf") || 
					w_strExt.equalsIgnoreCase(".PDF") ||
					w_strExt.equalsIgnoreCase(".Pdf"))
				w_bPdf = true;
			else
				w_bPdf = false;
		}
			
		return w_bPdf;		
	}
	
	private String getRealFileName(String fileName)
	{
		String w_realFileName="";
		
		// split takes a regular expression. The part before the first match gets ".pdf" appended,
		// e.g. "issue.zip" gives "issue.pdf". A name with no match keeps its full text, e.g.
		// "a.epub" gives "a.epub.pdf". ".ZIP" is tried when ".zip" is not found.
		String [] arrFileName = fileName.split(".zip");
		// An empty array means the whole name matched, e.g. "xzip" splits to nothing, falls back
		// to ".ZIP", finds no match and becomes "xzip.pdf".
		if(arrFileName.length <1 || arrFileName[0].equals(fileName))
		{
			arrFileName = fileName.split(".ZIP");
		}
		
		// If both splits consume the whole name, e.g. "XZIP", the result stays the empty string.
		if(arrFileName.length >0)
			w_realFileName = arrFileName[0]+".pdf";
		return w_realFileName;
	}
	
	/**
	 * Stores the title, series name and release date under keys prefixed with the issue id in the
	 * magazine-info preference file; failures are printed and otherwise ignored.
	 */
	private void setTempMagInfo(String issue_id, String filename) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ this.getString(R.string.downloadfolder)
				+ this.getString(R.string.maginfosubpath)
				+ this.getString(R.string.maginfopref);
		
		try {
			TextPref w_objPref = new TextPref(path);
			w_objPref.Ready();
			String w_strUniqueId = issue_id + "_";
			w_objPref.WriteString(w_strUniqueId + "TITLE", StoreActivity.strSelectedTitle);
			w_objPref.WriteString(w_strUniqueId + "SERNM", StoreActivity.strSelectedSeries_nm);
			w_objPref.WriteString(w_strUniqueId + "RELEASEDT", StoreActivity.strSelectedRelease_dt);
			// Writes are committed before EndReady closes the preference.
			w_objPref.CommitWrite();			
			w_objPref.EndReady();			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so the poller exits at its next loop check, within about one 50 ms
		// sleep.
		isrunning = false;
		super.onDestroy();
	}

}
