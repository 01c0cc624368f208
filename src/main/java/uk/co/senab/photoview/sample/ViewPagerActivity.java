/*
 * Shows every .png, .gif and .jpg file of one folder as a swipeable full-screen pager, with a
 * header and bottom bar that hide after about four idle seconds and come back on a tap. onCreate
 * builds the file list, the pager, a seek bar with a thumbnail preview, a go-to-image panel and
 * the share actions, all driven by one shared index, mSeekbarlastSelectedPage. Fields that
 * HackyViewPager reaches through the static show() are static, so they hold the views of the most
 * recently created instance. A Timer thread counts idle seconds and posts hide() to the UI thread.
 * mydecodeFile samples each image down to about the screen size.
 */
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galvadex.cexmag.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {

	private static final float SCROLL_THRESHOLD = 10;
	private static boolean isOnClick;
	private static float mDownX;
	private static float mDownY;

	/**
	 * Sorted by path in onCreate; every index below, whether from the pager, the seek bar or the
	 * go-to panel, points into this array.
	 */
	private static File[] imageList;
	private static String mFolderName;

	/**
	 * Zero-based index of the image the bars describe. The pager, seek bar and go-to panel all
	 * write it, and show(), the preview and the share button read it.
	 */
	private static int mSeekbarlastSelectedPage;

	HackyViewPager mViewPager;

	ImageView img;
	ProgressBar pb;
	Timer myTimer;
	MyTimerTask myTask;
	/**
	 * Screen size in pixels, taken in onCreate; mydecodeFile uses the larger of the two as its
	 * target.
	 */
	private static int width;
	private static int height;
	/**
	 * Set to 1 by any user action that should keep the bars up; each timer tick clears it, so only
	 * ticks with no action count as idle.
	 */
	static int view_visible = 0;
	static int idle_ticks = 0;
	RelativeLayout main, thumb, gotopage;
	static RelativeLayout header, bottom, r_page;
	TextView title;
	static TextView page;
	static TextView page_txt;
	static SeekBar seekBar;
	Button share, ok, cancel;
	EditText et_page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager);

		mSeekbarlastSelectedPage = 0;

		main = (RelativeLayout) findViewById(R.id.main);
		header = (RelativeLayout) findViewById(R.id.header);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		thumb = (RelativeLayout) findViewById(R.id.thumb);
		r_page = (RelativeLayout) findViewById(R.id.rl_page);
		gotopage = (RelativeLayout) findViewById(R.id.gotopage);

		title = (TextView) findViewById(R.id.title);
		page = (TextView) findViewById(R.id.page);
		page_txt = (TextView) findViewById(R.id.page_txt);

		share = (Button) findViewById(R.id.share);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		img = (ImageView) findViewById(R.id.img);
		et_page = (EditText) findViewById(R.id.et_page);
		pb = (ProgressBar) findViewById(R.id.pb);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFolderName = extras.getString("foldername").substring(7, extras.getString("foldername").lastIndexOf('/'));
			// Warning : remove 'file://'

			Log.v("foldername", mFolderName);
		} else {
			mFolderName = Constant.path;
		}

		title.setText("");

		File myDirectory = new File(mFolderName);

		// only image .jpg or .png or .gif
		imageList = myDirectory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg");
			}
		});

		// listFiles returns null when the path is not a readable directory. Returning here means
		// the pager and the timer are never created.
		if (imageList == null || imageList.length == 0) {
			Toast.makeText(getApplicationContext(), "please add some images on " + mFolderName + " path...", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// list all images in folder
		for (File files : imageList) {
			Log.v("imagelist", files.getAbsolutePath());
		}

		// sort array list
		Arrays.sort(imageList);

		mViewPager = new HackyViewPager(this);

		LinearLayout.LayoutParams paramsvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		paramsvp.weight = 1;
		paramsvp.gravity = Gravity.TOP;

		mViewPager.setLayoutParams(paramsvp);

		// Progress runs from 0 to length - 1, so a progress value is an index into imageList as it
		// stands.
		seekBar.setMax(imageList.length - 1);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The pager moves only when the drag ends; during the drag only the thumbnail
				// preview follows.
				mViewPager.setCurrentItem(mSeekbarlastSelectedPage);
				thumb.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				thumb.setVisibility(View.VISIBLE);

				Bitmap bmp = mydecodeFile(imageList[mSeekbarlastSelectedPage].getAbsolutePath());
				img.setImageBitmap(bmp);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With 12 images, progress 4 makes the preview image 5 and the counter "5/12".
				// setProgress from show() or the go-to panel also lands here and decodes a
				// preview.
				mSeekbarlastSelectedPage = progress;

				Bitmap bmp = mydecodeFile(imageList[mSeekbarlastSelectedPage].getAbsolutePath());
				img.setImageBitmap(bmp);

				page.setText("Image " + (mSeekbarlastSelectedPage + 1));
				page_txt.setText((mSeekbarlastSelectedPage + 1) + "/" + imageList.length);
				view_visible = 1;
			}
		});

		mViewPager.setAdapter(new SamplePagerAdapter());

		// Re-adding the layout's children after the pager puts the pager first, so it is drawn
		// beneath the bars and panels.
		main.removeAllViews();
		main.addView(mViewPager);
		main.addView(header);
		main.addView(bottom);
		main.addView(thumb);
		main.addView(r_page);
		main.addView(gotopage);

		Bitmap bmp = mydecodeFile(imageList[mSeekbarlastSelectedPage].getAbsolutePath());
		img.setImageBitmap(bmp);

		page.setText("Image " + (mSeekbarlastSelectedPage + 1));
		page_txt.setText((mSeekbarlastSelectedPage + 1) + "/" + imageList.length);
		et_page.setHint("Enter Image Number (" + (mSeekbarlastSelectedPage + 1) + " - " + imageList.length + ")");

		try {
			myTask = new MyTimerTask();
			myTimer = new Timer();
			// The first tick runs at once, then one per second on the Timer's own thread.
			myTimer.schedule(myTask, 0, 1000);
		} catch (Exception e) {
			Log.i("Exception", e + "");
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int i) {
				// A page change closes the go-to panel and hides the bars; HackyViewPager calls
				// show() after the pager has handled the touch, so a tap still brings them back.
				gotopage.setVisibility(View.GONE);
				hide();

				mSeekbarlastSelectedPage = i;
				page_txt.setText((mSeekbarlastSelectedPage + 1) + "/" + imageList.length);
			}

			public void onPageScrollStateChanged(int i) {
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pb.setVisibility(View.VISIBLE);

				// The 500 ms delay lets the progress bar draw before the decode and MediaStore
				// insert run on the UI thread.
				Handler hn = new Handler();
				hn.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Decoded at full size, not through mydecodeFile, and inserted into
						// MediaStore so the chooser gets a content URI.
						Bitmap bmp = BitmapFactory.decodeFile(imageList[mSeekbarlastSelectedPage].getAbsolutePath());

						Uri bitmapUri = getImageUri(getApplicationContext(), bmp);

						Intent sharingIntent = new Intent();
						sharingIntent.setAction(Intent.ACTION_SEND);
						sharingIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
						sharingIntent.setType("image/jpeg");
						startActivity(Intent.createChooser(sharingIntent, "Share"));

						view_visible = 1;
						pb.setVisibility(View.GONE);
					}
				}, 500);
			}
		});

		r_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				et_page.setHintTextColor(getResources().getColor(R.color.default_));
				gotopage.setVisibility(View.VISIBLE);
				view_visible = 1;
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stays 0 when parsing fails, which the range check below treats like any other
				// out-of-range number.
				int page_no = 0;
				try {
					page_no = Integer.parseInt(et_page.getText().toString());
				} catch (NumberFormatException e) {
					// too long for an int: out of range, so the hint turns red below
				}
				et_page.setText("");
				// Entry is one-based: 3 of 12 selects index 2; 0, negatives and 13 or more turn
				// the hint red.
				if (page_no > 0 && page_no <= imageList.length) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_page.getWindowToken(), 0);
					et_page.setHintTextColor(getResources().getColor(R.color.default_));

					mSeekbarlastSelectedPage = page_no - 1;
					page.setText("Image " + (mSeekbarlastSelectedPage + 1));
					page_txt.setText((mSeekbarlastSelectedPage + 1) + "/" + imageList.length);
					seekBar.setProgress(mSeekbarlastSelectedPage);
					mViewPager.setCurrentItem(mSeekbarlastSelectedPage);

					gotopage.setVisibility(View.GONE);
				} else {
					et_page.setHintTextColor(getResources().getColor(R.color.red));
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_page.getWindowToken(), 0);
				et_page.setHintTextColor(getResources().getColor(R.color.default_));
				gotopage.setVisibility(View.GONE);
			}
		});

		et_page.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				et_page.setHintTextColor(getResources().getColor(R.color.default_));

				String page = s.toString();

				// OK is enabled only while the field holds text; its hint colour is reset on each
				// edit.
				if (page.length() > 0) {
					ok.setEnabled(true);
				} else {
					ok.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.viewer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
		String filename;
		Uri storageUri;
		Intent sharingIntent;

		switch (item.getItemId()) {
			case R.id.menu_share_image:
				// Logic to share a file using Android's Intent mechanism.
				Log.v("Pager share image index", String.valueOf(mViewPager.getCurrentItem()));
				// Shares the page the pager shows, which can differ from mSeekbarlastSelectedPage
				// while the seek bar preview is moved.
				filename = imageList[mViewPager.getCurrentItem()].getAbsolutePath();
				Log.v("Pager share image filename", filename);

				sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				storageUri = Uri.parse("file://" + filename);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, storageUri);
				// The MIME type follows the file suffix; anything not .gif or .png is sent as
				// JPEG.
				sharingIntent.setType(filename.endsWith(".gif") ? "image/gif" : filename.endsWith(".png") ? "image/png" : "image/jpeg");
				startActivity(Intent.createChooser(sharingIntent, "Share Image"));

				menuHandled = true;
				break;
			default:
				menuHandled = super.onOptionsItemSelected(item);
				break;
		}
		return menuHandled;
	}

	/**
	 * Returns the content URI that MediaStore gives for a new copy of the bitmap, titled "Title".
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != myTimer) {
			// Stops the timer thread so it no longer posts hide() for this finished activity.
			myTimer.cancel();
		}
	}

	/**
	 * Callable from the timer thread; the view changes are posted to the UI thread.
	 */
	public void hide() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				idle_ticks = 0;
				header.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);

				RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) r_page.getLayoutParams();
				// Drops r_page's bottom margin to 10 pixels while the bars are gone; show() sets
				// it back to 85.
				head_params.setMargins(10, 0, 0, 10);
				r_page.setLayoutParams(head_params);
			}

		});
	}

	/**
	 * This touches views directly, so it must run on the UI thread.
	 */
	public static void show() {

		// Refreshes the labels and seek bar from the shared index before showing, so they match a
		// page chosen by swiping.
		page.setText("Image " + (mSeekbarlastSelectedPage + 1));
		page_txt.setText((mSeekbarlastSelectedPage + 1) + "/" + imageList.length);
		seekBar.setProgress(mSeekbarlastSelectedPage);

		view_visible = 1;
		// Resetting both counters gives the bars a fresh four idle seconds.
		idle_ticks = 0;
		header.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
		r_page.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) r_page.getLayoutParams();
		head_params.setMargins(10, 0, 0, 85);
		r_page.setLayoutParams(head_params);
	}

	// Hides the header and bottom bars after several idle ticks
	class MyTimerTask extends TimerTask {
		/**
		 * Each tick with no activity increments idle_ticks, and the bars hide on the fourth idle tick,
		 * about four seconds. hide() resets idle_ticks, so it repeats every four idle ticks.
		 */
		public void run() {
			if (view_visible == 0) {
				idle_ticks++;
				if (idle_ticks > 3) {
					hide();
				}
			} else {
				view_visible = 0;
				idle_ticks = 0;
			}
		}
	}

	/**
	 * Static, so it reads the static imageList; pages are built one at a time as the pager asks
	 * for them.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Bitmap bmp;

			PhotoView photoView = new PhotoView(container.getContext());
			Log.v("filename", imageList[position].getAbsolutePath());
			// The page is decoded sampled down to about the screen size.
			bmp = mydecodeFile(imageList[position].getAbsolutePath());
			photoView.setImageBitmap(bmp);
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so identity is the
			// match.
			return view == object;
		}
	}

	// Decodes the image file, sampled down by a power of two to fit the screen
	private static Bitmap mydecodeFile(String path) {
		File f = new File(path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the image's width and height, without allocating pixels.
		o.inJustDecodeBounds = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.decodeStream(fis, null, o);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int scale = 1;
		int scale_factor = width;
		if (height > width) {
			scale_factor = height;
		}

		Log.w("scale w vs h: ", String.valueOf(width) + " vs " + String.valueOf(height));
		Log.w("o w vs h: ", String.valueOf(o.outWidth) + " vs " + String.valueOf(o.outHeight));

		// Example: with a 1080x1920 screen the bound is 1920; a 4000-pixel side gives 1920/4000 =
		// 0.48, log base 0.5 of that is about 1.06, rounded to 1, so scale is 2. An image within
		// the bound keeps scale 1.
		if (o.outHeight > scale_factor || o.outWidth > scale_factor) {
			scale = (int) Math.pow(2, Math.round(Math.log(scale_factor / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}
		Log.w("scale", String.valueOf(scale));

		//Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// RGB_565 uses two bytes per pixel instead of four and drops any alpha.
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		o2.inScaled = false; // prevent default scaling of image by Android
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;
	}
}
